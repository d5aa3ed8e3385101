/*
 * Runs one quit application end to end on seeded master data. It sets the current user, seeds,
 * builds a bill, and passes it through the save, submit, auditpass and effect operations. It then
 * does the host change service's part: it marks the change record effective and the bill's change
 * status as smallest-loop success, before running aftereffect. Finally it prints the stored
 * statuses and the change record's parameter rows, and saves a second bill whose contract end date
 * lies before its last work date, printing what save reports.
 */
package kd.hr.htm.example;

import java.util.Calendar;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.PerChgNewBillUtils;

/**
 * 示例：代替宿主平台完成它的那一份工作（当前用户、主数据、调用操作），让一张离职申请单走完
 * 保存、提交、审批通过、生效、生效后同步，再保存一张离职日期早于最后工作日的单据并打印拒绝信息。
 */
public final class QuitApplyExample {

    public static final long USER_ID = 10L;

    private QuitApplyExample() {
    }

    public static void main(String[] args) {
        // Set first, so the seeding and every operation that follows run as the seeded user.
        RequestContext.get().setCurrUserId(USER_ID);
        MasterData data = MasterData.seed();

        // Last work day is three days ago and contract end two days ago, so both dates lie before
        // today.
        DynamicObject bill = data.newQuitBill(daysFromToday(-3), daysFromToday(-2));
        DynamicObject[] bills = {bill};
        invoke("save", bills);
        invoke("submit", bills);
        invoke("auditpass", bills);
        invoke("effect", bills);
        // 宿主的人事变动服务执行变动记录：记录已生效，单据标记最小闭环成功
        DynamicObject stored = load(bill);
        HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");
        DynamicObject chgRecord = chgRecordHelper.loadSingle(stored.getLong("affrecord.id"));
        chgRecord.set("datastatus", "1");
        chgRecordHelper.saveOne(chgRecord);
        PerChgNewBillUtils.setPerChgStatusToDy(stored, PerChgStatusEnum.SMALLEST_SUCCESS.getCode());
        new HRBaseServiceHelper("htm_quitapply").saveOne(stored);
        // aftereffect gets a fresh load, so it sees the change status saved just above.
        invoke("aftereffect", new DynamicObject[]{load(bill)});

        DynamicObject result = load(bill);
        System.out.println("billstatus=" + result.getString("billstatus") + ", quitstatus=" + result.getString("quitstatus")
                + ", synresult=" + result.getString("synresult"));
        for (DynamicObject row : chgRecordHelper.loadSingle(result.getLong("affrecord.id")).getDynamicObjectCollection("paramentry")) {
            System.out.println("change record " + row.getString("paramchgentity.number") + ": "
                    + row.getString("paramdataafter_tag"));
        }

        // Contract end at +5 days falls before the last work date at +10 days.
        DynamicObject wrong = data.newQuitBill(daysFromToday(10), daysFromToday(5));
        invoke("save", new DynamicObject[]{wrong});
    }

    private static DynamicObject load(DynamicObject bill) {
        return new HRBaseServiceHelper("htm_quitapply").loadSingle(bill.getPkValue());
    }

    /**
     * Prints the success flag and each error or validation message with its level. main goes on to
     * the next operation whatever the result.
     */
    private static void invoke(String operation, DynamicObject[] bills) {
        OperationResult result = new OperationServiceImpl().localInvokeOperation(operation, bills, OperateOption.create());
        System.out.println(operation + ": success=" + result.isSuccess());
        for (OperateErrorInfo info : result.getAllErrorOrValidateInfo()) {
            System.out.println("  " + info.getLevel() + ": " + info.getMessage());
        }
    }

    /**
     * Returns local midnight today shifted by days; e.g. -3 gives midnight three days ago. The
     * time fields are cleared first, so results compare by day.
     */
    public static Date daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }
}
