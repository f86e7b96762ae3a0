/*
 * Base for classes that need an Android Context and their own CloudShelfApi. The constructor
 * stores the context and creates the API object, and both are public fields with getters.
 */
package app.cloud;

import android.content.Context;

public abstract class ShelfOperationBase {

    public Context context;
    public CloudShelfApi operations;

    public ShelfOperationBase(Context context) {
        super();
        this.context = context;
        this.operations = new CloudShelfApi();
    }

    public Context getContext() {
        return context;
    }

    public CloudShelfApi getOperations() {
        return operations;
    }
}
