/*
 * Creates and saves, through HRBaseServiceHelper, the smallest set of records a quit application
 * needs. These are the current user, two labor relation statuses, one admin org version, a
 * position, an enterprise, and an employee with one primary assignment and one enterprise
 * relation, plus a staff quota and one change action. seed must run first. newQuitBill then reuses
 * the saved employee, assignment, org and action, and saves a fresh change record for every bill
 * it builds. save is the shared helper that builds and stores any entity from alternating field
 * names and values.
 */
package kd.hr.htm.example;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 示例的主数据：当前用户，一名在职员工及其主任职（岗位、行政组织及其版本）、企业关系、编制，
 * 一个离职后用工状态唯一的变动操作，以及每张单据各自的变动记录。
 */
public final class MasterData {

    public final DynamicObject activeStatus;
    public final DynamicObject leftStatus;
    public final DynamicObject adminOrg;
    public final DynamicObject employee;
    public final DynamicObject assignment;
    public final DynamicObject action;

    private MasterData(DynamicObject activeStatus, DynamicObject leftStatus, DynamicObject adminOrg,
                       DynamicObject employee, DynamicObject assignment, DynamicObject action) {
        this.activeStatus = activeStatus;
        this.leftStatus = leftStatus;
        this.adminOrg = adminOrg;
        this.employee = employee;
        this.assignment = assignment;
        this.action = action;
    }

    public static MasterData seed() {
        // The user id is QuitApplyExample.USER_ID, the same id the example sets as the current
        // user and as each bill's creator.
        save("bos_user", "id", QuitApplyExample.USER_ID, "number", "U0001", "name", "李经办");
        DynamicObject activeStatus = save("hbss_laborrelstatus", "number", "1010", "name", "在职", "labrelstatuscls", "1");
        DynamicObject leftStatus = save("hbss_laborrelstatus", "number", "1020", "name", "离职", "labrelstatuscls", "2");
        DynamicObject adminOrg = save("haos_adminorghr", "number", "ORG01", "name", "研发部",
                "bsed", QuitApplyExample.daysFromToday(-1000), "bsled", QuitApplyExample.daysFromToday(10000),
                "iscurrentversion", true);
        // boid must point at the version's own id, which is only read after the first save.
        // QueryVidServiceImpl finds versions by boid, so this second saveOne is what makes the
        // org's version findable.
        adminOrg.set("boid", adminOrg.getLong("id"));
        new HRBaseServiceHelper("haos_adminorghr").saveOne(adminOrg);
        DynamicObject position = save("hbpm_positionhr", "number", "POS01", "name", "开发工程师");
        DynamicObject enterprise = save("hbss_enterprise", "number", "ENT01", "name", "示例企业");
        DynamicObject employee = save("hrpi_employee", "number", "E0001", "empnumber", "E0001", "name", "张三",
                "laborrelstatus", activeStatus);
        // Start and end dates run from 1000 days back to 10000 days ahead, so the assignment, like
        // the org version, covers any date the example uses.
        DynamicObject assignment = save("hrpi_empposorgrel", "number", "A0001", "employee", employee,
                "adminorg", adminOrg, "position", position, "isprimary", true, "businessstatus", "1",
                "startdate", QuitApplyExample.daysFromToday(-1000), "enddate", QuitApplyExample.daysFromToday(10000));
        save("hrpi_empentrel", "employee", employee, "enterprise", enterprise, "laborrelstatus", activeStatus,
                "entrydate", QuitApplyExample.daysFromToday(-1000));
        save("haos_staff", "adminorg", adminOrg, "staffcount", 5);
        // The source entry names the base bill entity and the rule entry maps to the left status.
        // Both entries are added after the first save and are stored by the second saveOne.
        DynamicObject action = save("hpfs_chgaction", "number", "1040_S", "name", "离职", "enable", "1");
        action.getDynamicObjectCollection("mulbillsource").addNew().set("fbasedataid", "htm_quitapplybasebill");
        action.getDynamicObjectCollection("chgruleentry").addNew().set("laborrelstatus", leftStatus);
        new HRBaseServiceHelper("hpfs_chgaction").saveOne(action);
        return new MasterData(activeStatus, leftStatus, adminOrg, employee, assignment, action);
    }

    /**
     * 一张尚未保存的离职申请单，带上它自己的变动记录
     */
    public DynamicObject newQuitBill(Date lastWorkDate, Date contractEndDate) {
        // Each call saves a new change record, so every bill gets its own affrecord instead of
        // sharing one.
        DynamicObject chgRecord = save("hpfs_chgrecord", "employee", employee, "chgaction", action, "datastatus", "0");
        DynamicObject bill = new HRBaseServiceHelper("htm_quitapply").generateEmptyDynamicObject();
        // The one assignment fills both bb_po_tid and bb_a_tid, and the one org fills both the
        // position org and the managing org BO.
        bill.set("bb_em_tid", employee);
        bill.set("bb_po_tid", assignment);
        bill.set("bb_a_tid", assignment);
        bill.set("bb_po_adminorg", adminOrg);
        bill.set("bb_a_manageadminorgbo", adminOrg);
        bill.set("affaction", action);
        bill.set("affrecord", chgRecord);
        bill.set("lastworkdate", lastWorkDate);
        bill.set("contractenddate", contractEndDate);
        bill.set("quitreasondetail", "个人原因");
        bill.set("isviewflow", true);
        bill.set("creator", QuitApplyExample.USER_ID);
        return bill;
    }

    /**
     * nameValues alternate name and value; e.g. save(e, "a", 1, "b", 2) sets a to 1 and b to 2,
     * then saves. An odd count fails with ArrayIndexOutOfBoundsException on the last name, and a
     * non-String name fails with ClassCastException.
     */
    public static DynamicObject save(String entity, Object... nameValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject dy = helper.generateEmptyDynamicObject();
        for (int i = 0; i < nameValues.length; i += 2) {
            dy.set((String) nameValues[i], nameValues[i + 1]);
        }
        helper.saveOne(dy);
        return dy;
    }
}
