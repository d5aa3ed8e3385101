// Stand-in for the host platform: function versions of bills (stored rows of hpfs_functionversion).
package kd.hr.hpfs.business.application.service.config;

import kd.hr.hpfs.business.application.service.config.impl.FunctionVersionApplicationServiceImpl;

public interface IFunctionVersionApplicationService {

    static IFunctionVersionApplicationService getInstance() {
        return FunctionVersionApplicationServiceImpl.INSTANCE;
    }

    /**
     * The version of the entity's row with the latest effect date not after now; null when there
     * is none.
     */
    String getCurrentEffectVersion(String entityNumber);
}
