/*
 * Lets a module be given a name and report it back.
 */
package naf.sdk.shell.module;

public interface IModule {
    void setModuleName(String moduleName);

    String getModuleName();
}
