// Stand-in for the form engine's FormContext, which is not here: the workitem open on the form.
package com.newgen.omniforms.context;

import com.newgen.omniforms.FormConfig;
import com.newgen.omniforms.FormReference;
import java.util.Map;

public class FormContext {

    private static FormContext current;
    private final FormConfig formConfig;
    private final FormReference formReference = new FormReference();

    private FormContext(FormConfig formConfig) {
        this.formConfig = formConfig;
    }

    /** Opens a workitem: its config values and its row in the external table. */
    public static FormContext open(String table, String processInstanceId, String processName) {
        current = new FormContext(new FormConfig(Map.of("ProcessInstanceId", processInstanceId, "ProcessName", processName)));
        current.formReference.insertRow(table, processInstanceId);
        return current;
    }

    public static FormContext getCurrentInstance() {
        return current;
    }

    public FormConfig getFormConfig() {
        return formConfig;
    }

    public FormReference getFormReference() {
        return formReference;
    }
}
