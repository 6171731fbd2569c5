package com.gardelin.model;

/**
 * Service contact of the agent returned by user/agent.
 */
public class Refund {

    /**
     * These are separate keys; either may be null when absent from the response.
     */
    private String service_telephone;

    public String getService_telephone() {
        return service_telephone;
    }

    private String service_mobile;

    public String getService_mobile() {
        return service_mobile;
    }

}
