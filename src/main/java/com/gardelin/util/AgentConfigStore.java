package com.gardelin.util;

import com.gardelin.model.AgentModel;

/**
 * Delivery settings of the agent serving the chosen location, as the last /user/find_agent call
 * returned them; kept in memory only.
 */
public class AgentConfigStore {

    private static final AgentConfigStore instance = new AgentConfigStore();

    private AgentModel.ConfigBean config;

    public static AgentConfigStore getInstance() {
        return instance;
    }

    public AgentModel.ConfigBean getConfig() {
        return config;
    }

    public void setConfig(AgentModel.ConfigBean config) {
        this.config = config;
    }
}
