// Stand-in for the form engine's FormConfig, which is not here: the open workitem's config values.
package com.newgen.omniforms;

import java.util.Map;

public class FormConfig {

    private final Map<String, String> elements;

    public FormConfig(Map<String, String> elements) {
        this.elements = elements;
    }

    public String getConfigElement(String name) {
        return elements.get(name);
    }
}
