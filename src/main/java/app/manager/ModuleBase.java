package app.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.handler.BaseCallback;
import app.module.ModuleHost;

import java.util.Set;

public abstract class ModuleBase extends BaseCallback {

    /**
     * Returns modules that is required by this module.
     *
     * @return set of required modules
     */
    @NonNull
    public abstract Set<Class<?>> getRequiredClasses();

    /**
     * The default null means this module supplies no config.
     */
    @Nullable
    public ModuleHost.Config getConfig(){
        return null;
    }
}
