// Stand-in for the host platform: a field of an entity type as the metadata file declares it.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

/**
 * type is one of text, long, int, boolean, date, decimal, combo, ref, entry; a ref names its target entity, an entry
 * has the type of its rows.
 */
public class FieldProp implements IDataEntityProperty {

    private final String name;
    private final String type;
    private final String refEntity;
    private final MainEntityType entryType;

    public FieldProp(String name, String type, String refEntity, MainEntityType entryType) {
        this.name = name;
        this.type = type;
        this.refEntity = refEntity;
        this.entryType = entryType;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public MainEntityType getEntryType() {
        return entryType;
    }
}
