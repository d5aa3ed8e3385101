// Stand-in for the host platform: what a validator knows of the operation it runs in.
package kd.bos.entity.validate;

import kd.bos.entity.MainEntityType;

public class ValidateContext {

    private final MainEntityType billEntityType;

    public ValidateContext(MainEntityType billEntityType) {
        this.billEntityType = billEntityType;
    }

    public String getEntityNumber() {
        return billEntityType.getName();
    }

    public MainEntityType getBillEntityType() {
        return billEntityType;
    }
}
