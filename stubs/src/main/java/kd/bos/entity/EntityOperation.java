// Stand-in for the host platform: an operation registered on an entity (type, plug-ins and validators by class name).
package kd.bos.entity;

import java.util.List;

public class EntityOperation {

    private final String key;
    private final String type;
    private final List<String> plugins;
    private final List<String> validators;

    public EntityOperation(String key, String type, List<String> plugins, List<String> validators) {
        this.key = key;
        this.type = type;
        this.plugins = plugins;
        this.validators = validators;
    }

    public String getKey() {
        return key;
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
