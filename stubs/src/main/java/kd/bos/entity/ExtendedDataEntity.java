// Stand-in for the host platform: a bill as a validator sees it.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;
    private boolean removed;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** Takes the bill out of the operation (a fatal or error message, or layering removeIds). */
    public void markRemoved() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
