/*
 * For each quit bill, compares the phone and email fields against other employees' contact
 * records. A field counts as a duplicate only when at least one of those other employees is
 * incumbent, as decided by IQuitApplyValidateService. The field map drives the loop and the
 * contact helper does the lookup. The result maps each bill id to the joined display names of its
 * duplicate fields.
 */
package kd.hr.htm.business.application.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.htm.business.application.service.IHtmToHrcsAppService;
import kd.hr.htm.business.domain.service.apply.IQuitApplyValidateService;

/**
 * 单据的人员信息字段与人员联系方式 hrpi_percontact 的字段对应比较，相同信息属于另一名在职员工时即为重复
 */
public final class HtmToHrcsAppServiceImpl implements IHtmToHrcsAppService {

    private static final HRBaseServiceHelper PERCONTACT_HELPER = new HRBaseServiceHelper("hrpi_percontact");

    /**
     * 单据字段 -> 联系方式字段
     */
    private static final Map<String, String> PERSON_FIELDS = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps phone before email, so a bill duplicating both fields gets the phone
        // name first in the joined text.
        PERSON_FIELDS.put("bphone", "phone");
        PERSON_FIELDS.put("bemail", "peremail");
    }

    @Override
    public Map<Long, String> checkAndTipByPersonFields(List<DynamicObject> quitApplys, Set<String> checkFields) {
        Map<Long, String> result = new HashMap<>(quitApplys.size());
        for (DynamicObject quitApply : quitApplys) {
            long employeeId = quitApply.getLong("bb_em_tid.id");
            List<String> sameFieldNames = new ArrayList<>(PERSON_FIELDS.size());
            PERSON_FIELDS.forEach((billField, contactField) -> {
                String value = quitApply.getString(billField);
                // Blank values are skipped, so empty fields never match each other. A null
                // checkFields means both fields are checked.
                if ((checkFields == null || checkFields.contains(billField)) && !HRStringUtils.isBlank(value)
                        && hasIncumbentOther(contactField, value, employeeId)) {
                    sameFieldNames.add(fieldName(billField));
                }
            });
            // Bills with no duplicate get no entry, so callers must read a missing key as no
            // duplicate.
            if (!sameFieldNames.isEmpty()) {
                result.put(quitApply.getLong("id"), String.join("、", sameFieldNames));
            }
        }
        return result;
    }

    /**
     * 其他员工的联系方式中有相同的值，且该员工在职
     */
    private static boolean hasIncumbentOther(String contactField, String value, long employeeId) {
        // Excludes the bill's own employee, so that person's own contact record does not count.
        QFilter filter = new QFilter(contactField, "=", value).and(new QFilter("employee.id", "<>", employeeId));
        // Contact rows with no employee give id 0 and are dropped. distinct keeps one employee
        // from being asked about twice.
        List<Long> otherEmployeeIds = Arrays.stream(PERCONTACT_HELPER.query("employee", filter.toArray()))
                .map(contact -> contact.getLong("employee.id")).filter(id -> id != 0L).distinct()
                .collect(Collectors.toList());
        // Returns early so the incumbency service is not called when no one else holds the value.
        if (otherEmployeeIds.isEmpty()) {
            return false;
        }
        return IQuitApplyValidateService.getInstance().isIncumbentEmployee(otherEmployeeIds).values().stream()
                .anyMatch(Boolean.TRUE::equals);
    }

    /**
     * Any key other than bphone is labelled as email, which holds while the map has only these two
     * keys.
     */
    private static String fieldName(String billField) {
        return "bphone".equals(billField)
                ? ResManager.loadKDString("手机号码", "HtmToHrcsAppServiceImpl_0", "hr-htm-business")
                : ResManager.loadKDString("邮箱", "HtmToHrcsAppServiceImpl_1", "hr-htm-business");
    }
}
