/*
 * Submits an exit interview activity instance by delegating to ActivityInsDealHelper.dealSubmit
 * with the interviewstatus field, returning the helper's tuple as is.
 */
package kd.hr.htm.business.domain.service.impl.interview;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.activity.ActivityInsDealHelper;
import kd.hr.htm.business.domain.service.interview.IInterviewHandleService;

public final class InterviewHandleServiceImpl implements IInterviewHandleService {

    @Override
    public Tuple<Boolean, String> dealSubmit(DynamicObject interviewActivityIns) {
        return ActivityInsDealHelper.dealSubmit(interviewActivityIns, "interviewstatus");
    }
}
