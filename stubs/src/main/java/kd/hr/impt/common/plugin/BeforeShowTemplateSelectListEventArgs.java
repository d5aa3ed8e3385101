// Stand-in for the host platform: import event before the template list is shown.
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeShowTemplateSelectListEventArgs {
    private List<QFilter> qFilterList;

    /**
     * Filters on the templates (field "number") the list shows.
     */
    public List<QFilter> getqFilterList() {
        return qFilterList;
    }

    public void setqFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }
}
