/*
 * The helper checks and fills a quit bill's post-leave labor relation status. If
 * ba_e_laborrelstatus is empty, it fetches the defaults configured for the affaction id. With
 * exactly one default, that value is written into the bill. With none or several, it returns an
 * error message. It returns null when there is nothing to report. It changes the passed object, so
 * callers see the filled value afterwards.
 */
package kd.hr.htm.opplugin.validate.helper;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.htm.business.infrastructure.client.hpfs.IHpfsDataService;

/**
 * 离职申请单用工关系状态校验帮助类
 */
public class LaborStatusValidatorHelper {
    /**
     * 通过服务配置获取离职后的用工状态。
     * @param dy 离职申请单
     * @return 错误提示，无错误时为null
     */

    public static String validate(DynamicObject dy) {
        // A null result means the bill passes; callers treat null or empty as no error.
        String msg = null;
        DynamicObject affaction = dy.getDynamicObject("affaction");
        // Without an action there is no id to look up defaults, so the bill passes unchecked.
        if (affaction == null) {
            return msg;
        }
        DynamicObject aLaborrelStatus = dy.getDynamicObject("ba_e_laborrelstatus");
        long actionId = affaction.getLong("id");
        //获取单据标识
        String  entityNum = dy.getDataEntityType().getName();
        String billStatus = dy.getString("billstatus");
        //员工离职申请单且单据状态为A或G时，不提示错误
        boolean empSave = "htm_quitapplyemp".equals(entityNum) &&  Arrays.asList("A", "G").contains(billStatus);
        if(HRObjectUtils.isEmpty(aLaborrelStatus)) {
            DynamicObjectCollection mapDefaultValues = IHpfsDataService.getInstance().getNewChgRuleMapDefaultValues(actionId, "laborrelstatus");
            if (HRCollUtil.isEmpty(mapDefaultValues) && !empSave) {
                msg = String.format(ResManager.loadKDString("离职后用工关系状态为空，请完善“%1$s”配置，请联系业务管理员处理，配置路径：“核心人力云>核心人事基础服务>基础资料>变动操作”。","LaborStatusValidatorHelper_1","hr-htm-opplugin"),affaction.getString("name"));
                return msg;
            }
            //如果用工关系状态默认值只含一条信息，则自动携带入离职申请单的”离职后用工关系状态“中；
            if (mapDefaultValues.size() == 1 ) {
                dy.set("ba_e_laborrelstatus", mapDefaultValues.get(0));
            }
            //如果用工关系状态默认值字段含有多条信息，则提示
            // “该员工匹配到多条离职后的“用工关系状态”为“%1$s”的数据，请明确值输入。”
            if (mapDefaultValues.size() > 1 && !empSave) {
                // The names are joined with commas; for example, rows named "X" and "Y" give "X,Y"
                // inside the message.
                String laborrelStatusNames = mapDefaultValues.stream().map(i -> i.getString("name")).collect(Collectors.joining(","));
                msg = String.format(ResManager.loadKDString("该员工匹配到多条离职后的“用工关系状态”为“%1$s”的数据，请明确值输入。","LaborStatusValidatorHelper_0","hr-htm-opplugin"),laborrelStatusNames);
            }
        }

        return msg;
    }
}
