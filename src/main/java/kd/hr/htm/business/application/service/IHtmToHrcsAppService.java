/*
 * Declares the check for which contact fields on quit bills duplicate those of other incumbent
 * employees. getInstance returns a fresh HtmToHrcsAppServiceImpl, which compares bphone and bemail
 * against hrpi_percontact.
 */
package kd.hr.htm.business.application.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.application.service.impl.HtmToHrcsAppServiceImpl;

/**
 * 人员唯一性：离职单上的人员信息是否与其他在职人员相同
 */
public interface IHtmToHrcsAppService {

    static IHtmToHrcsAppService getInstance() {
        return new HtmToHrcsAppServiceImpl();
    }

    /**
     * 按单据ID给出与其他在职员工相同的人员信息名称（以“、”连接）；没有相同信息的单据不在结果中
     *
     * @param quitApplys  离职单，读取 bb_em_tid 及人员信息字段
     * @param checkFields 要比较的人员信息字段（bphone、bemail），为 null 时比较全部
     */
    Map<Long, String> checkAndTipByPersonFields(List<DynamicObject> quitApplys, Set<String> checkFields);
}
