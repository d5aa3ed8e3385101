/*
 * Static helpers that copy an employee's HR records and derived dates onto a quit bill. Each
 * setter takes the bill and at most one source record. The barcode, labor relation type, contact,
 * default and last-working-day setters only fill fields that are still empty, so values already on
 * the bill are kept. The job level, enterprise and service-length setters overwrite their fields.
 * setDefaultInfo reads references already on the bill, so it only has an effect after bb_po_tid
 * and bb_a_tid are set. No method saves the bill.
 */
package kd.hr.htm.business.domain.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.common.utils.ObjectUtils;

/**
 * 离职单反填：把员工的人事数据（人员、任职、身份、司龄、联系方式）及默认信息、日期写到离职单上。
 * 来源数据为空时不改单据。
 */
public final class QuitApplyChangeValueUtil {

    /**
     * 不加入黑名单时清除加入黑名单原因
     */
    public static void handleBlackList(boolean isToBlackList, DynamicObject quitApply) {
        if (!isToBlackList) {
            quitApply.set("toblacklistreasondes", null);
        }
    }

    /**
     * 条形码为空时取单据编号
     */
    public static void setBarCode(DynamicObject quitApply) {
        // ObjectUtils.isEmpty decides whether the barcode is blank. A barcode that is already
        // present is never overwritten.
        if (ObjectUtils.isEmpty(quitApply.getString("barcode"))) {
            quitApply.set("barcode", quitApply.getString("billno"));
        }
    }

    /**
     * 任职经历：职级
     */
    public static void setEmpJobRel(DynamicObject quitApply, DynamicObject empJobRel) {
        if (empJobRel == null) {
            return;
        }
        // The value is copied as is, so a record without a job level clears the bill's job level.
        quitApply.set("joblevel", empJobRel.get("joblevel"));
    }

    /**
     * 人员基本信息：自然人；离职后用工关系类型为空时沿用员工当前的用工关系类型
     */
    public static void setEmployeeInfo(DynamicObject quitApply, DynamicObject employee) {
        if (employee == null) {
            return;
        }
        quitApply.set("person", employee.get("person"));
        if (quitApply.get("ba_e_laborreltype") == null) {
            quitApply.set("ba_e_laborreltype", employee.get("laborreltype"));
        }
    }

    /**
     * 人员身份信息：所在企业、入职日期
     */
    public static void setEmpEntrelInfo(DynamicObject quitApply, DynamicObject empEntrel) {
        if (empEntrel == null) {
            return;
        }
        // Both fields are overwritten, even when the record holds null for them.
        quitApply.set("bb_e_enterprise", empEntrel.get("enterprise"));
        quitApply.set("bb_e_entrydate", empEntrel.get("entrydate"));
    }

    /**
     * 司龄信息：入司日期、参加工作时间、司龄、工龄
     */
    public static void setPerSerLen(DynamicObject quitApply, DynamicObject perSerLen) {
        if (perSerLen == null) {
            return;
        }
        quitApply.set("joincomdate", perSerLen.get("joincomdate"));
        quitApply.set("joinworktime", perSerLen.get("joinworktime"));
        quitApply.set("comserviceyear", perSerLen.get("comserviceyear"));
        quitApply.set("workyear", perSerLen.get("workyear"));
    }

    /**
     * 联系方式：单据上的电话、邮箱为空时取员工的联系方式
     */
    public static void setPerContact(DynamicObject quitApply, DynamicObject perContact) {
        if (perContact == null) {
            return;
        }
        // The check uses isEmpty rather than a null test, so whatever isEmpty treats as empty also
        // counts as unset. Each field is filled independently of the other.
        if (ObjectUtils.isEmpty(quitApply.getString("bphone"))) {
            quitApply.set("bphone", perContact.getString("phone"));
        }
        if (ObjectUtils.isEmpty(quitApply.getString("bemail"))) {
            quitApply.set("bemail", perContact.getString("peremail"));
        }
    }

    /**
     * 默认信息：为空的岗位、行政组织取任职经历（bb_po_tid），任职开始日期取主任职（bb_a_tid）
     */
    public static void setDefaultInfo(DynamicObject quitApply) {
        // A missing bb_po_tid reference leaves position and admin org untouched, even when they
        // are empty.
        DynamicObject empPosOrgRel = quitApply.getDynamicObject("bb_po_tid");
        if (empPosOrgRel != null) {
            if (quitApply.get("bb_po_position") == null) {
                quitApply.set("bb_po_position", empPosOrgRel.get("position"));
            }
            if (quitApply.get("bb_po_adminorg") == null) {
                quitApply.set("bb_po_adminorg", empPosOrgRel.get("adminorg"));
            }
        }
        DynamicObject assignment = quitApply.getDynamicObject("bb_a_tid");
        // The start date is filled only when the assignment reference exists and the date is still
        // empty.
        if (assignment != null && quitApply.get("bb_a_startdate") == null) {
            quitApply.set("bb_a_startdate", assignment.get("startdate"));
        }
    }

    /**
     * 日期：生效日期为 effectiveDate，为空时为离职日期次日（没有离职日期时不变）；离职后用工关系开始日期同生效日期；
     * 最后工作日为空时取离职日期
     */
    public static void setDate(DynamicObject quitApply, Date effectiveDate) {
        // Example: with leave date D and a null effectiveDate, the effective date and the
        // post-leave labor relation start both become D+1, and an empty last working day becomes
        // D.
        Date contractEndDate = quitApply.getDate("contractenddate");
        Date effectDate = effectiveDate;
        if (effectDate == null && contractEndDate != null) {
            effectDate = HRDateTimeUtils.addDay(contractEndDate, 1L);
        }
        // When both effectiveDate and the leave date are null, the bill's existing effective date
        // and start date stay as they are.
        if (effectDate != null) {
            quitApply.set("b_effectivedate", effectDate);
            quitApply.set("ba_e_startdate", effectDate);
        }
        // The last working day is only filled, never overwritten, so a value entered earlier on
        // the bill survives a changed leave date.
        if (quitApply.getDate("lastworkdate") == null && contractEndDate != null) {
            quitApply.set("lastworkdate", contractEndDate);
        }
    }
}
