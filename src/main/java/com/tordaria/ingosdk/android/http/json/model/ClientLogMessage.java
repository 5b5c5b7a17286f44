/*
 * One log entry sent from the client: level, message, class name, session ID and exception text.
 */
package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

public class ClientLogMessage implements Serializable {
    
    public String level;
    
    public String message;
    
    public String className;
    
    public String sessionId;
    
    public String exception;

}
