// Stand-in for the host platform: the type of an entity (or of an entry's rows) read from its metadata file.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * The id is implicit and not among the fields; it is a long unless the metadata file declares "id" as text.
 * A form names the root entity whose table holds its rows; an entry's row type is its own root.
 */
public class MainEntityType {

    private final String name;
    private final String rootName;
    private final String appNumber;
    private final boolean textId;
    private final Map<String, IDataEntityProperty> fields;
    private final Map<String, EntityOperation> operations;

    MainEntityType(String name, String rootName, String appNumber, boolean textId,
                   Map<String, IDataEntityProperty> fields, Map<String, EntityOperation> operations) {
        this.name = name;
        this.rootName = rootName;
        this.appNumber = appNumber;
        this.textId = textId;
        this.fields = Collections.unmodifiableMap(fields);
        this.operations = operations;
    }

    public String getName() {
        return name;
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return fields;
    }

    public List<IDataEntityProperty> getProperties() {
        return new ArrayList<>(fields.values());
    }

    public String getRootName() {
        return rootName;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public boolean isTextId() {
        return textId;
    }

    /** The operation registered under this key on this entity itself, or null. */
    public EntityOperation getOperation(String key) {
        return operations.get(key);
    }
}
