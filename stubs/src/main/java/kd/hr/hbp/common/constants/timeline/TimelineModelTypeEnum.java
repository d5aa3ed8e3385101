// Stand-in for the host platform: timeline models of person data.
package kd.hr.hbp.common.constants.timeline;

public enum TimelineModelTypeEnum {
    /**
     * 中断-不重叠
     */
    INTERRUPTION_NOOVERLAP("interruption_nooverlap");

    private final String type;

    TimelineModelTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
