// Stand-in for the host platform: an operation registered on an entity (type, plug-ins and validators by class name).
package kd.bos.entity;

import java.util.List;

public class EntityOperation {

    private final String type;
    private final List<String> plugins;
    private final List<String> validators;

    public EntityOperation(String type, List<String> plugins, List<String> validators) {
        this.type = type;
        this.plugins = plugins;
        this.validators = validators;
    }

    public String getType() {
        return type;
    }

    public List<String> getPlugins() {
        return plugins;
    }

    public List<String> getValidators() {
        return validators;
    }
}
