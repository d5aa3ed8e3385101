// Stand-in for the host platform: import event before a reference field's base data is looked up.
package kd.hr.impt.common.plugin;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {
    private final String fieldId;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String fieldId, QFilter[] filters) {
        this.fieldId = fieldId;
        this.filters = filters;
    }

    public String getFieldId() {
        return fieldId;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
