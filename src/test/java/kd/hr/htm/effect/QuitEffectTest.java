/*
 * Tests submiteffect and effect on quit bills: submiteffect approves quick-change bills, runs
 * stored business rules, writes termination info into the change record and pre-occupies the seat,
 * while effect fills the enterprise, effective date and sync result and writes termination and
 * dispatch rows. rows() reads the bill's change record through affrecord and parses the after-data
 * JSON of the rows for one entity, so dates are compared as epoch milliseconds against
 * Date.getTime(). library and rule store required-field rule data, and dispatchBill builds a bill
 * whose assignment has a dispatch post type and exactly one dispatch-info row.
 */
package kd.hr.htm.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.QuitTestBase;
import kd.hr.htm.example.MasterData;
import kd.hr.htm.example.QuitApplyExample;

class QuitEffectTest extends QuitTestBase {

    /** The after-data of the bill's change-record rows of the entity. */
    private static List<JSONObject> rows(DynamicObject bill, String entity) {
        // The bill is reloaded first because the operation stores affrecord, not the caller's
        // object; rows are kept by paramchgentity.number and their paramdataafter_tag text is
        // parsed.
        return new HRBaseServiceHelper("hpfs_chgrecord").loadSingle(reload(bill).getLong("affrecord.id"))
                .getDynamicObjectCollection("paramentry").stream()
                .filter(row -> entity.equals(row.getString("paramchgentity.number")))
                .map(row -> JSONObject.parseObject(row.getString("paramdataafter_tag"))).collect(Collectors.toList());
    }

    private static DynamicObject library(String entity, String field) {
        // A required-field library for one entity and field, checked by MustInputBizRuleValidator;
        // the entity object is saved with its id alone.
        return MasterData.save("hbp_bizrulelibrary", "name", "必填" + field, "entity", MasterData.save("bos_entityobject", "id", entity),
                "validatorclass", "kd.hr.hbp.business.bizrule.validate.validator.MustInputBizRuleValidator", "fieldkey", field);
    }

    private static void rule(int index, String operation, DynamicObject library) {
        // Stores an enabled rule on the quit bill with the given order, operation key and library,
        // any of which the tests may leave null.
        MasterData.save("hbp_bizrule", "name", "规则" + index, "bizobj", "htm_quitapply", "enable", "1", "validateindex", index,
                "applyoperation", operation, "bizrulelibrary", library);
    }

    /** A bill whose assignment is a dispatch one, with a dispatch-info row ending on the given date. */
    private DynamicObject dispatchBill(Date dispatchEnd) {
        DynamicObject bill = data.newQuitBill(QuitApplyExample.daysFromToday(-3), QuitApplyExample.daysFromToday(-2));
        DynamicObject row = bill.getDynamicObjectCollection("entry_b_emppos").addNew();
        row.set("b_po_tid", data.assignment);
        row.set("b_po_postype", MasterData.save("hbss_postype", "id", 1040L, "number", "1040", "name", "派遣"));
        // Every existing dispatch-info row is removed first, so each bill has only its own row,
        // which the size assertions rely on.
        new HRBaseServiceHelper("hrpi_dispatchinfo").deleteByFilter(new QFilter[0]);
        MasterData.save("hrpi_dispatchinfo", "employee", data.employee, "empposorgrel", data.assignment, "enddate", dispatchEnd);
        new HRBaseServiceHelper("htm_quitapply").saveOne(bill);
        return reload(bill);
    }

    @Test
    void submitEffectApprovesQuickBillWritesTerminationInfoAndPreOccupiesSeat() {
        DynamicObject bill = savedBill(-3, -2);
        // Quick-change source is set only in memory; the result is applytype QUICK and billstatus
        // C.
        bill.set("initdatasource", "quickchange");

        OperationResult result = invoke("submiteffect", bill);

        assertTrue(result.isSuccess(), String.valueOf(messages(result)));
        DynamicObject stored = reload(bill);
        assertEquals("C", stored.getString("billstatus"));
        assertEquals("QUICK", stored.getString("applytype"));
        List<JSONObject> infos = rows(bill, "hrpi_terminationinfo");
        assertEquals(1, infos.size());
        // Depart date in the JSON equals the bill's contract end date in milliseconds.
        assertEquals(stored.getDate("contractenddate").getTime(), infos.get(0).getLongValue("departdate"));
        assertEquals("个人原因", infos.get(0).getString("termreasondetail"));
        // Use status 2 after submiteffect, against 3 after after-effect.
        assertEquals("2", staffUse(bill).getString("usestatus"));
        assertFalse(WorkflowServiceHelper.inProcess(String.valueOf(bill.getPkValue())));
    }

    @Test
    void submitEffectRunsStoredRulesOfQuickChangeBillsOncePerClassSkippingIncompleteOnesAndRefusingOtherEntities() {
        DynamicObject bill = savedBill(-3, -2);
        bill.set("initdatasource", "quickchange");
        DynamicObject phone = library("htm_quitapply", "bphone");
        // Rules 1 and 2 do not name submiteffect as their operation, and rule 3 has no library, so
        // none of them is reported.
        rule(1, null, phone);
        rule(2, "sumbiteffect_bill", phone);
        rule(3, "submiteffect", null);
        rule(4, "submiteffect", library("htm_quitapply", "whereabouts"));
        rule(5, "submiteffect", library("htm_quitapply", "bemail"));
        // Only rule 4's message comes back; rule 5 uses the same validator class as rule 4 and
        // yields no message.
        assertEquals(Collections.singletonList("必填whereabouts：“whereabouts”必须填写。"), messages(invoke("submiteffect", bill)));

        rule(6, "submiteffect", library("htm_quitapplyemp", "bphone"));
        // A rule whose library belongs to another entity refuses the whole operation with this
        // message, and the bill stays in status A.
        assertEquals("“规则6”的实体与绑定的“必填bphone”的实体不一致，校验不生效，请修改。", invoke("submiteffect", bill).getMessage());
        assertEquals("A", reload(bill).getString("billstatus"));

        // Without the quick-change source, the stored rules are not run and the same bill is
        // accepted.
        bill.set("initdatasource", null);
        assertTrue(invoke("submiteffect", bill).isSuccess());
    }

    @Test
    void effectFillsEnterpriseEffectiveDateSyncResultTerminationInfoAndOpenDispatchEnd() {
        // Open-ended dispatch: its end date is the system maximum date.
        DynamicObject bill = dispatchBill(HRDateTimeUtils.getSysMaxDate());

        OperationResult result = invoke("effect", bill);

        assertTrue(result.isSuccess(), String.valueOf(messages(result)));
        DynamicObject stored = reload(bill);
        assertEquals("示例企业", stored.getString("ba_e_enterprise.name"));
        assertEquals(QuitApplyExample.daysFromToday(-1), stored.getDate("b_effectivedate"));
        assertEquals("2", stored.getString("synresult"));
        assertEquals(QuitApplyExample.daysFromToday(-1).getTime(), rows(bill, "hrpi_terminationinfo").get(0).getLongValue("startdate"));
        List<JSONObject> dispatch = rows(bill, "hrpi_dispatchinfo");
        assertEquals(1, dispatch.size());
        // The open dispatch end is cut to the contract end date, today-2.
        assertEquals(QuitApplyExample.daysFromToday(-2).getTime(), dispatch.get(0).getLongValue("enddate"));

        // With no enterprise relation left, effect still succeeds and leaves the enterprise id at
        // 0.
        new HRBaseServiceHelper("hrpi_empentrel").deleteByFilter(new QFilter[0]);
        DynamicObject noEnterprise = dispatchBill(HRDateTimeUtils.getSysMaxDate());
        assertTrue(invoke("effect", noEnterprise).isSuccess());
        assertEquals(0L, reload(noEnterprise).getLong("ba_e_enterprise.id"));
    }

    @Test
    void effectMergesExistingRowsKeepsRealDispatchEndAndSkipsEffectiveRecords() {
        // Dispatch row with no end date at all.
        DynamicObject bill = dispatchBill(null);
        invoke("effect", bill);
        DynamicObject again = reload(bill);
        again.set("quitreasondetail", "另有原因");
        again.set("contractenddate", QuitApplyExample.daysFromToday(0));
        // A second effect with a new reason and end date; synresult becomes 3.
        invoke("effect", again);
        assertEquals("3", reload(bill).getString("synresult"));
        List<JSONObject> infos = rows(bill, "hrpi_terminationinfo");
        assertEquals(1, infos.size());
        // The termination row keeps the first reason, while the dispatch row below takes the new
        // end date of today.
        assertEquals("个人原因", infos.get(0).getString("termreasondetail"));
        List<JSONObject> dispatch = rows(bill, "hrpi_dispatchinfo");
        assertEquals(1, dispatch.size());
        assertEquals(QuitApplyExample.daysFromToday(0).getTime(), dispatch.get(0).getLongValue("enddate"));

        DynamicObject real = dispatchBill(QuitApplyExample.daysFromToday(30));
        invoke("effect", real);
        // A dispatch row with a real end date 30 days ahead gets no change row, but termination
        // info is still written.
        assertTrue(rows(real, "hrpi_dispatchinfo").isEmpty());
        assertEquals(1, rows(real, "hrpi_terminationinfo").size());

        DynamicObject record = new HRBaseServiceHelper("hpfs_chgrecord").loadSingle(real.getLong("affrecord.id"));
        // Marking the change record with data status 1 and clearing its rows makes effect add no
        // termination row.
        record.set("datastatus", "1");
        record.getDynamicObjectCollection("paramentry").clear();
        new HRBaseServiceHelper("hpfs_chgrecord").saveOne(record);
        invoke("effect", reload(real));
        assertTrue(rows(real, "hrpi_terminationinfo").isEmpty());
    }
}
