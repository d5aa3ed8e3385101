/*
 * Tests the quit-apply import and export plugins by building their event-argument objects
 * directly, calling one hook, and checking what the hook left in the arguments or on the data.
 * Import rows are ImportBillData whose JSON holds the bill's fields under the htm_quitapply key,
 * built by row and filled by ids. Master data needed by a hook (function versions, change actions,
 * orgs) is saved first through MasterData or HRBaseServiceHelper. The validator test swaps one
 * platform service for FailingLookup and restores it in a finally block.
 */
package kd.hr.htm.impt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.htm.QuitTestBase;
import kd.hr.htm.example.MasterData;
import kd.hr.htm.example.QuitApplyExample;
import kd.hr.htm.opplugin.apply.NewQuitApplyImportOp;
import kd.hr.htm.opplugin.apply.QuitApplyExportOp;
import kd.hr.htm.opplugin.apply.QuitApplySetBBFieldImportOp;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportContext;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class QuitApplyImportExportTest extends QuitTestBase {

    private static final String QUIT = "htm_quitapply";
    private static final String NEW_TPL = "htm_quitapplybill_new_impttpl";
    /**
     * shownTemplates checks only these two template numbers against the hook's filters.
     */
    private static final String V2_TPL = "htm_quitapplybill_newv2_impttpl";

    @Test
    void templateListHidesTheTemplateOfTheOtherFunctionVersion() {
        // With only version "0" in effect, only the new template may be listed.
        MasterData.save("hpfs_functionversion", "entitynumber", QUIT, "version", "0", "effectdate", QuitApplyExample.daysFromToday(-10));
        assertEquals(Arrays.asList(NEW_TPL), shownTemplates());
        // A second record effective more recently with version "1" must switch the list to the v2
        // template alone.
        MasterData.save("hpfs_functionversion", "entitynumber", QUIT, "version", "1", "effectdate", QuitApplyExample.daysFromToday(-1));
        assertEquals(Arrays.asList(V2_TPL), shownTemplates());
    }

    @Test
    void importAndExportLimitTheActionLookupToEnabledQuitActions() {
        // Three actions, each failing one condition: X1 has enable "0", X2's only bill source is
        // the onboarding bill, and X3 is not named 离职. None of them may pass either hook's
        // filters.
        action("X1", "离职", "0", true);
        action("X2", "离职", "1", false);
        action("X3", "入职", "1", true);
        // The same lookup check runs for the import hook and then the export hook, each with its
        // own BeforeQueryRefBdEventArgs class.
        checkActionFilter(filters -> {
            BeforeQueryRefBdEventArgs args = new BeforeQueryRefBdEventArgs("affaction", filters);
            new NewQuitApplyImportOp().beforeQueryRefBd(args);
            return args.getFilters();
        });
        checkActionFilter(filters -> {
            kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs args =
                    new kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs("affaction", filters);
            new QuitApplyExportOp().beforeQueryRefBd(args);
            return args.getFilters();
        });
        // For a field other than affaction the hook must leave the very same array; assertSame
        // checks identity, not equal content.
        QFilter[] other = {new QFilter("number", "=", "E0001")};
        BeforeQueryRefBdEventArgs args = new BeforeQueryRefBdEventArgs("bb_em_tid", other);
        new NewQuitApplyImportOp().beforeQueryRefBd(args);
        assertSame(other, args.getFilters());
    }

    @Test
    void importedRowsAreSavedAsBatchImportFilledFromPersonData() {
        // The options map is keyed by entity number. The hook is expected to put its variables
        // into option, and the save below must then fill the enterprise from the person's data.
        OperateOption option = OperateOption.create();
        Map<String, Object> options = new HashMap<>();
        options.put(QUIT, option);
        new NewQuitApplyImportOp().beforeCallOperation(
                new BeforeCallOperationEventArgs(Collections.singletonList(row(1, "{}")), options));
        DynamicObject bill = data.newQuitBill(QuitApplyExample.daysFromToday(3), QuitApplyExample.daysFromToday(4));
        assertTrue(invoke("save", option, bill).isSuccess());
        assertEquals("ENT01", reload(bill).getString("bb_e_enterprise.number"));
    }

    @Test
    void validatorDropsRowsWithUnknownActionOrEmpTypeAndNumbersTheRest() throws Exception {
        // Row 1 is valid. Row 2 has no action, row 3 an unknown action, row 4 the self-service
        // apply type. Row 5 is valid with isviewflow already true.
        List<ImportBillData> rows = new ArrayList<>(Arrays.asList(
                row(1, "{affaction:{number:'1040_S'},applytype:'HR申请'}"),
                row(2, "{applytype:'HR申请'}"),
                row(3, "{affaction:{number:'NONE'},applytype:'HR申请'}"),
                row(4, "{affaction:{number:'1040_S'},applytype:'员工申请'}"),
                row(5, "{affaction:{number:'1040_S'},applytype:'快速离职',isviewflow:true}")));
        ImportLog log = new ImportLog();
        validator("T01").validate(rows, log);

        // Only rows starting at 1 and 5 remain.
        assertEquals(Arrays.asList(1, 5), rows.stream().map(ImportBillData::getStartIndex).collect(Collectors.toList()));
        // Each log line is "<name>[start-end]: <reason>". row uses the index as both start and
        // end, so row 2 gives [2-2].
        assertEquals(Arrays.asList("离职申请[2-2]: 变动操作填写有误，请修改。", "离职申请[3-3]: 变动操作填写有误，请修改。",
                "离职申请[4-4]: 暂不支持导入离职申请类型为“员工申请”的数据。"), log.getRowLogs());
        JSONObject first = rows.get(0).getData().getJSONObject(QUIT);
        JSONObject last = rows.get(1).getData().getJSONObject(QUIT);
        // Flags missing from a row come out false; row 5 keeps its true isviewflow.
        assertEquals(Arrays.asList(false, false, true, false), Arrays.asList(first.getBoolean("isviewflow"),
                first.getBoolean("istoblacklist"), last.getBoolean("isviewflow"), last.getBoolean("istoblacklist")));
        // The two kept rows get consecutive bill numbers, compared by the number after the last
        // '-'.
        assertEquals(billNo(first) + 1, billNo(last));

        // swapService hands back the service it replaced, and the finally block restores it even
        // when validate throws, so later tests see the usual service.
        Object real = swapService("hpfs/IHPFSPersonChgService", new FailingLookup());
        try {
            validator("T01").validate(rows, log);
        } finally {
            swapService("hpfs/IHPFSPersonChgService", real);
        }
        // With every action lookup reporting failure, both remaining rows are dropped and the
        // reused log grows from 3 to 5 lines.
        assertTrue(rows.isEmpty());
        assertEquals(5, log.getRowLogs().size());
    }

    @Test
    void convertedBillsGetTheOrgIdsOfTheirRows() {
        DynamicObject org = MasterData.save("bos_org", "number", "O1");
        DynamicObject otherOrg = MasterData.save("bos_org", "number", "O2");
        DynamicObject group = MasterData.save("hbss_empgroup", "number", "G1");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(QUIT);
        DynamicObject[] bills = {helper.generateEmptyDynamicObject(), helper.generateEmptyDynamicObject()};
        // The second bill already holds org O2 before conversion.
        bills[1].set("bb_a_org", otherOrg);
        List<ImportBillData> rows = Arrays.asList(row(1, "{}"), row(2, "{}"));
        ids(rows.get(0), data.adminOrg.getLong("id"), org.getLong("id"), group.getLong("id"));
        // Zero manage-org and org ids stand for empty references in the second row.
        ids(rows.get(1), 0L, 0L, group.getLong("id"));

        new QuitApplySetBBFieldImportOp().afterConvertDynamicObjects(
                new AfterConvertDynamicObjectsEventArgs(Collections.singletonMap(QUIT, bills), rows));

        // The first bill takes all three ids from its row.
        assertEquals(Arrays.asList(data.adminOrg.getLong("id"), org.getLong("id"), group.getLong("id")), ids(bills[0]));
        // In the second bill the row's zero org id leaves O2 in place, while the group id is still
        // copied.
        assertEquals(Arrays.asList(0L, otherOrg.getLong("id"), group.getLong("id")), ids(bills[1]));
    }

    /**
     * Replaces the hpfs person-change service for one test. It has only the lookup used by the
     * validator, and always answers with success false.
     */
    public static class FailingLookup {
        public Map<String, Object> getChgActionByNumberOrName(Map<String, Object> param) {
            return Collections.singletonMap("success", Boolean.FALSE);
        }
    }

    /**
     * The hook registers its custom validator on the args, which is then taken back out by
     * ValidatorEnum.CUSTOM_VALIDATOR.
     */
    private static AbstractValidateHandler validator(String tplNumber) {
        BeforeInitValidatorEventArgs args = new BeforeInitValidatorEventArgs(new ImportContext(tplNumber));
        new NewQuitApplyImportOp().beforeInitValidator(args);
        return args.getValidator(ValidatorEnum.CUSTOM_VALIDATOR);
    }

    private static void action(String number, String name, String enable, boolean quitSource) {
        DynamicObject action = new HRBaseServiceHelper("hpfs_chgaction").generateEmptyDynamicObject();
        action.set("number", number);
        action.set("name", name);
        action.set("enable", enable);
        // Exactly one bill-source row is added, pointing at the quit base bill or, when quitSource
        // is false, at the onboarding bill.
        action.getDynamicObjectCollection("mulbillsource").addNew().set("fbasedataid", quitSource ? "htm_quitapplybasebill" : "hom_onbrdbill");
        new HRBaseServiceHelper("hpfs_chgaction").saveOne(action);
    }

    private static void checkActionFilter(UnaryOperator<QFilter[]> hook) {
        // Starting from a name filter alone, the query must return only 1040_S. That action is not
        // created in this class, so anything the hook lets through beyond it fails the assertion.
        QFilter[] filters = hook.apply(new QFilter[]{new QFilter("name", "=", "离职")});
        List<String> found = Arrays.stream(new HRBaseServiceHelper("hpfs_chgaction").query("number", filters))
                .map(dy -> dy.getString("number")).collect(Collectors.toList());
        assertEquals(Arrays.asList("1040_S"), found);
    }

    private static List<String> shownTemplates() {
        BeforeShowTemplateSelectListEventArgs args = new BeforeShowTemplateSelectListEventArgs();
        new NewQuitApplyImportOp().beforeShowTemplateSelectList(args);
        List<String> shown = new ArrayList<>();
        for (String number : Arrays.asList(NEW_TPL, V2_TPL)) {
            DynamicObject template = new HRBaseServiceHelper("bos_entityobject").generateEmptyDynamicObject();
            template.set("number", number);
            // A template counts as shown only when every filter the hook added matches a bare
            // bos_entityobject carrying just that number. If the hook adds none, allMatch is true
            // and both are shown.
            if (args.getqFilterList().stream().allMatch(f -> f.isMatch(template))) {
                shown.add(number);
            }
        }
        return shown;
    }

    private static ImportBillData row(int index, String json) {
        // The name "离職申请" here is the prefix of the validator's log lines, and index serves as
        // both start and end row.
        return new ImportBillData(QUIT, "离职申请", index, index, JSON.parseObject("{" + QUIT + ":" + json + "}"));
    }

    /**
     * Each id is stored as an {"id": value} object, the shape the conversion hook reads a
     * reference from.
     */
    private static void ids(ImportBillData row, long manageOrg, long org, long group) {
        JSONObject data = row.getData().getJSONObject(QUIT);
        data.put("bb_a_manageadminorg", new JSONObject().fluentPut("id", manageOrg));
        data.put("bb_a_org", new JSONObject().fluentPut("id", org));
        data.put("bb_a_empgroup", new JSONObject().fluentPut("id", group));
    }

    private static List<Long> ids(DynamicObject bill) {
        // The "_id" suffix reads the reference's id, 0 when the reference is empty.
        return Arrays.asList(bill.getLong("bb_a_manageadminorg_id"), bill.getLong("bb_a_org_id"), bill.getLong("bb_a_empgroup_id"));
    }

    private static long billNo(JSONObject data) {
        String billNo = data.getString("billno");
        // Only the digits after the last '-' are parsed, so "QA-0012" gives 12. A number without
        // '-' is parsed whole, and a non-numeric tail throws NumberFormatException.
        return Long.parseLong(billNo.substring(billNo.lastIndexOf('-') + 1));
    }
}
