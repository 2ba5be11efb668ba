/*
 * Request carrying scopeName, scope, expired, deviceId and id, all plain strings moved through
 * getters and setters with no parsing or validation. The constructor fixes the server URL through
 * setServerUrl, and any field left unset stays null.
 */
package com.dalredex.xincheweishi.bean.request;

import com.dalredex.xincheweishi.bean.request.base.MyRequest;

public class SettingRailRequest extends MyRequest
{
    public SettingRailRequest() {
        setServerUrl("http://api.tracker.example/scope/add");
    }
    private String scopeName;
    /**
     * Nothing here parses or checks the format of scope or expired, so the caller must supply them
     * ready to send.
     */
    private String scope;
    private String expired;
    
    private String deviceId;
    private String id;
    
    public void setScopeName(String scopeName)
    {
        this.scopeName = scopeName;
    }
    
    public void setScope(String scope)
    {
        this.scope = scope;
    }
    
    public void setExpired(String expired)
    {
        this.expired = expired;
    }
    
    public String getScopeName()
    {
        return scopeName;
    }
    
    public String getScope()
    {
        return scope;
    }
    
    public String getExpired()
    {
        return expired;
    }
    
    public String getId()
    {
        return id;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public String getDeviceId()
    {
        return deviceId;
    }
    
    public void setDeviceId(String deviceId)
    {
        this.deviceId = deviceId;
    }
}
