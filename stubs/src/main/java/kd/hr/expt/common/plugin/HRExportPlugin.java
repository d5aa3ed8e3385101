// Stand-in for the host platform: export plug-in; each event does nothing unless a plug-in overrides it.
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }
}
