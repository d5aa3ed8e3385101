/*
 * Entry point for submitting exit interview activity instances; getInstance returns a new
 * InterviewHandleServiceImpl on each call.
 */
package kd.hr.htm.business.domain.service.interview;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.htm.business.domain.service.impl.interview.InterviewHandleServiceImpl;

/**
 * 离职面谈处理
 */
public interface IInterviewHandleService {

    static IInterviewHandleService getInstance() {
        return new InterviewHandleServiceImpl();
    }

    /**
     * 提交已完成的离职面谈：成功为 (true, null)，不可提交时为 (false, 原因)
     */
    Tuple<Boolean, String> dealSubmit(DynamicObject interviewActivityIns);
}
