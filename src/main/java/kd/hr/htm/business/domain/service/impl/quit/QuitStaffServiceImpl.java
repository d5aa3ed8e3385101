/*
 * Sends headcount requests for quit applications to the haos IStaffExternalService through
 * HRMServiceHelper, and sends notifications to the creator of a quit bill. buildStaffParams turns
 * each bill into one parameter map holding the bill id, the position relation, the admin org, the
 * effect date and the use type. Pre-occupation, modification and query all send that same list.
 * Modification builds the list first and makes the remote call inside a KdtxSession TCC try.
 */
package kd.hr.htm.business.domain.service.impl.quit;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.kdtx.sdk.session.KdtxSession;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.hr.htm.business.domain.service.quit.IQuitStaffService;
import kd.hr.htm.business.domain.util.SendMessageUtil;

/**
 * 离职编制：每张离职单在任职经历（bb_po_tid）所在的编制行政组织上预占离职占编，生效日期为离职日期次日
 */
public final class QuitStaffServiceImpl implements IQuitStaffService {

    /**
     * 编制行政组织字段：员工档案的管理行政组织（BO）
     */
    private static final String STAFF_ADMINORG_KEY = "bb_a_manageadminorgbo";

    /**
     * 离职占编的占编类型
     */
    public static final String USE_TYPE_QUIT = "QUIT";

    private static final String STAFF_APP = "haos";
    private static final String STAFF_SERVICE = "IStaffExternalService";

    @Override
    public String getStaffAdminorgKey(List<IDataEntityProperty> properties) {
        // Returns an empty string rather than null when the bill type lacks the field, so callers
        // test for emptiness.
        return properties.stream().anyMatch(property -> STAFF_ADMINORG_KEY.equals(property.getName()))
                ? STAFF_ADMINORG_KEY : "";
    }

    @Override
    public void staffPreOccupy(DynamicObject[] quitApplys) {
        HRMServiceHelper.invokeHRService(STAFF_APP, STAFF_SERVICE, "staffPreOccupy",
                new Object[]{buildStaffParams(quitApplys, USE_TYPE_QUIT)});
    }

    @Override
    public void modifyStaffPreOccupy(DynamicObject[] quitApplys) {
        List<Map<String, Object>> params = buildStaffParams(quitApplys, USE_TYPE_QUIT);
        // Parameters are built outside the lambda, so errors while reading the bills surface
        // before the distributed-transaction try begins.
        KdtxSession.tccTry("htm_modifyStaffPreOccupy", () -> HRMServiceHelper.invokeHRService(STAFF_APP, STAFF_SERVICE,
                "modifyStaffPreOccupy", new Object[]{params}));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<Long, StaffQueryOutParam> queryStaffUseInfos(DynamicObject[] quitApplys, String useType) {
        // The cast assumes the service returns a map of this type; a different type fails here
        // with ClassCastException.
        return (Map<Long, StaffQueryOutParam>) HRMServiceHelper.invokeHRService(STAFF_APP, STAFF_SERVICE,
                "queryStaffUseInfo", new Object[]{buildStaffParams(quitApplys, useType)});
    }

    @Override
    public void sendQuitTermMsg(DynamicObject quitApply) {
        sendToCreator(quitApply, "htm_quitterm");
    }

    @Override
    public void sendQuitActivityMsg(long quitApplyId, String activityNumber) {
        // Loads the bill with a null field selector; a missing bill means no message is sent.
        DynamicObject quitApply = QuitApplyHelper.getInstance().queryOne(null, quitApplyId);
        if (quitApply != null) {
            // The tag is the fixed prefix plus the activity number, so number 001 gives
            // htm_quitactivity_001.
            sendToCreator(quitApply, "htm_quitactivity_" + activityNumber);
        }
    }

    /**
     * 通知离职单的创建人（经办HR）；没有创建人时 sendMsg 不发送
     */
    private static void sendToCreator(DynamicObject quitApply, String tag) {
        // The recipient list holds only the creator's id.
        SendMessageUtil.sendMsg(new DynamicObject[]{quitApply}, Lists.newArrayList(quitApply.getLong("creator.id")), tag);
    }

    /**
     * 编制参数：编制行政组织取单据上的员工档案管理行政组织，为空时取任职经历的行政组织
     */
    public static List<Map<String, Object>> buildStaffParams(DynamicObject[] quitApplys, String useType) {
        return Arrays.stream(quitApplys).map(quitApply -> {
            // The property check avoids reading a field the bill type does not have; 0 means
            // unset, and the position's admin org is used instead.
            long adminOrgId = quitApply.containsProperty(STAFF_ADMINORG_KEY) ? quitApply.getLong(STAFF_ADMINORG_KEY + ".id") : 0L;
            if (adminOrgId == 0L) {
                adminOrgId = quitApply.getLong("bb_po_adminorg.id");
            }
            Map<String, Object> param = new HashMap<>(8);
            param.put("bizBillId", quitApply.getLong("id"));
            // Empty references (0) are sent as null through toId.
            param.put("empPosOrgRelId", toId(quitApply.getLong("bb_po_tid.id")));
            param.put("adminOrgId", toId(adminOrgId));
            // The effect date is the day after contractenddate; when that date is empty the effect
            // date is null.
            param.put("effectDate", quitApply.getDate("contractenddate") == null ? null
                    : HRDateTimeUtils.addDay(quitApply.getDate("contractenddate"), 1L));
            param.put("useType", useType);
            return param;
        }).collect(Collectors.toList());
    }

    /**
     * 空引用（0）按未传处理
     */
    private static Long toId(long id) {
        // Maps an empty reference id of 0 to null and leaves every other id unchanged.
        return id == 0L ? null : id;
    }
}
