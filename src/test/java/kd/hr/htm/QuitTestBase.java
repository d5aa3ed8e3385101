package kd.hr.htm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.message.MessageCenterServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.htm.example.MasterData;
import kd.hr.htm.example.QuitApplyExample;

/**
 * Shared fixture: an empty store, the example's master data and the current user, before each test.
 */
public abstract class QuitTestBase {

    protected MasterData data;

    @BeforeEach
    void seed() {
        MemoryStore.reset();
        RequestContext.get().setCurrUserId(QuitApplyExample.USER_ID);
        data = MasterData.seed();
    }

    protected static OperationResult invoke(String key, OperateOption option, DynamicObject... bills) {
        return new OperationServiceImpl().localInvokeOperation(key, bills, option);
    }

    protected static OperationResult invoke(String key, DynamicObject... bills) {
        return invoke(key, OperateOption.create(), bills);
    }

    /** Makes HRMServiceHelper dispatch the named service ("app/service") to the given one; returns the one it replaced. */
    @SuppressWarnings("unchecked")
    protected static Object swapService(String name, Object service) throws ReflectiveOperationException {
        Field field = HRMServiceHelper.class.getDeclaredField("SERVICES");
        field.setAccessible(true);
        return ((Map<String, Object>) field.get(null)).put(name, service);
    }

    protected static List<String> messages(OperationResult result) {
        return result.getAllErrorOrValidateInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }

    protected static DynamicObject load(String entity, DynamicObject bill) {
        return new HRBaseServiceHelper(entity).loadSingle(bill.getPkValue());
    }

    protected static DynamicObject reload(DynamicObject bill) {
        return load("htm_quitapply", bill);
    }

    /** Tags of the messages sent about this bill. */
    protected static List<String> sentTags(DynamicObject bill) {
        return MessageCenterServiceHelper.getSentMessages().stream()
                .filter(m -> bill.getPkValue().equals(m.getBizDataId()))
                .map(m -> m.getTag()).collect(Collectors.toList());
    }

    /** The staffing use row (haos_staffuse) of this bill, or null. */
    protected static DynamicObject staffUse(DynamicObject bill) {
        return new HRBaseServiceHelper("haos_staffuse").loadOne(null, new QFilter("bizbillid", "=", bill.getPkValue()).toArray());
    }

    /** A saved bill with its last working day and contract end date so many days from today. */
    protected DynamicObject savedBill(int lastWorkDay, int contractEndDay) {
        DynamicObject bill = data.newQuitBill(QuitApplyExample.daysFromToday(lastWorkDay), QuitApplyExample.daysFromToday(contractEndDay));
        OperationResult result = invoke("save", bill);
        if (!result.isSuccess()) {
            throw new IllegalStateException(String.valueOf(messages(result)));
        }
        return reload(bill);
    }
}
