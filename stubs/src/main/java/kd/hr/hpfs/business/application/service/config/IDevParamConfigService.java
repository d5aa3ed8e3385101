// Stand-in for the host platform: development parameters (stored rows of hpfs_devparam).
package kd.hr.hpfs.business.application.service.config;

import kd.hr.hpfs.business.application.service.config.impl.DevParamConfigServiceImpl;

public interface IDevParamConfigService {

    static IDevParamConfigService getInstance() {
        return DevParamConfigServiceImpl.INSTANCE;
    }

    /**
     * The businessvalue of the row whose businesskey is the given key; null when there is none.
     */
    String queryBusinessValueByBusinessKey(String businessKey);
}
