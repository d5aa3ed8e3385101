/*
 * Export plugin that narrows the reference lookup for the affaction field. It keeps the existing
 * filters and adds one that requires htm_quitapplybasebill among the bill sources and enable equal
 * to "1".
 */
package kd.hr.htm.opplugin.apply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;

public class QuitApplyExportOp implements HRExportPlugin {



    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        HRExportPlugin.super.beforeQueryRefBd(args);
        String fieldId = args.getFieldId();
        if("affaction".equals(fieldId)){
            // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
            // the extra filter is added.
            List<QFilter> sourceQFilters = Arrays.asList(args.getFilters());
            List<QFilter> filters = new ArrayList<>(sourceQFilters);
            // The enable condition is chained onto this filter, so both conditions are added as a
            // single entry.
            QFilter qFilter = new QFilter("mulbillsource.fbasedataid","=","htm_quitapplybasebill");
            qFilter.and(new QFilter("enable","=","1"));
            filters.add(qFilter);
            args.setFilters(filters.toArray(new QFilter[filters.size()]));
        }
    }
}
