package kd.hr.htm.opplugin.validate.layering.common;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.domain.repository.QuitApplyHelper;
import kd.sdk.hr.htm.common.enums.QuitApplyTypeEnum;

/**
 * The validator loads, in one call, the existing quit bills for every employee in the batch. It
 * indexes them by employee id and gives a fatal error to each entity whose employee already
 * appears in a bill with a different id. The message wording depends on applytype.
 */
public class DuplicationValidator extends AbstractQuitLayeringBaseValidator {

    @Override
    public Set<String> preparePropertys() {
        Set<String> fields = super.preparePropertys();

        fields.add("bb_em_tid");
        fields.add("applytype");
        return fields;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // An empty batch returns at once, so no query is made.
        if (dataEntities.length < 1) {
            return;
        }

        List<Long> employeeIds = Arrays.stream(dataEntities)
                .map(item -> item.getDataEntity().getLong("bb_em_tid.id")).collect(Collectors.toList());
        DynamicObject[] existBills = QuitApplyHelper.getInstance().getExistBillsNew(employeeIds);
        // 重复校验
        // 将已存在单据的人员ID、单据ID及单据放入到Map中，便于后续匹配重复人员
        // 与已存在单据人员重复的数据，提示错误
        Map<Long, Tuple<Long, DynamicObject>> existPersonMap = Maps.newHashMapWithExpectedSize(existBills.length);
        // If several existing bills share one employee, each put overwrites the previous one, so
        // only the last bill in array order is kept and named in the message.
        Arrays.stream(existBills).forEach(item -> {
            // 存储人员ID与单据
            existPersonMap.put(item.getLong("bb_em_tid.id"), Tuple.create(item.getLong("id"), item));
        });

        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 当前正在引入的人员
            DynamicObject dy = dataEntity.getDataEntity();
            Long employeeId = dataEntity.getDataEntity().getLong("bb_em_tid.id");
            Long billId =dy.getLong("id");

            // 如果当前的人员存在于已有的离职单据中，且该单据的ID不是当前单据的ID
            if (existPersonMap.get(employeeId) != null && !existPersonMap.get(employeeId).item1.equals(billId) ) {
                DynamicObject existDy = existPersonMap.get(employeeId).item2;
                String msg;
                // For self-service (EMP) applications, the message names the creator of the
                // existing bill instead of the person and bill number.
                if(HRStringUtils.equals(QuitApplyTypeEnum.EMP.getName(), dataEntity.getDataEntity().getString("applytype"))){
                    msg = MessageFormat.format(ResManager.loadKDString("您的离职申请提交失败，请联系“{0}”。", "DuplicationValidator_0", "hr-htm-opplugin"),
                            existDy.getString("creator.name"));
                } else {
                    msg = MessageFormat.format(ResManager.loadKDString("所选人员“{0}”已经存在于离职单据“{1}”中。", "DuplicationValidator_1","hr-htm-opplugin"),
                            existDy.getString("bb_em_tid.name"), existDy.getString("billno"));
                }
                this.addFatalErrorMessage(dataEntity, msg);
            }
        }
    }
}
