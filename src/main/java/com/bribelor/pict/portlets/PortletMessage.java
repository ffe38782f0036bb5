/*
 * A typed message with named arguments that portlet action code pushes onto a stack held by the
 * request. throwMessage looks up the Stack stored under MESSAGES_STACK in the action request's
 * attributes and adds itself only if that stack is present. Whatever installed the stack therefore
 * decides whether messages are collected. Two messages are equal when their types and argument
 * maps are equal.
 */
package com.bribelor.pict.portlets;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.portlet.ActionRequest;

public class PortletMessage {
    
    /**
     * Request attribute key under which a Stack of PortletMessage is expected.
     */
    public final static String MESSAGES_STACK = "com.bribelor.pict.portal.messages";
    
    private String type;
    private Map<String, Object> args;
    
    // Constructeur avec arguments
    public PortletMessage(String type, Map args) {
        this.type = type;
        // The map is kept by reference and must be non-null for setArg, removeArg and equals to
        // work.
        this.args = args;
    }       
    
    // Constructeur sans argument
    public PortletMessage(String type) {
        this.type = type;
        this.args = new HashMap<String, Object>();
    }
    
    // Getters
    public String getType() {
        return type;
    }  
    
    public Map<String, Object> getArgs() {
        return args;
    }  
    
    // Modifier les arguments
    public void setArg(String argumentName, Object value) {
        this.args.put(argumentName, value);
    }
    
    public void removeArg(String argumentName) {
        this.args.remove(argumentName);
    }
    
    public void setArgs(Map<String, Object> args) {
        this.args = args;
    }
    
    // Jeter un message depuis un ActionRequest
    public void throwMessage(ActionRequest ar) {
        // Unchecked cast: the attribute must hold a Stack, otherwise a ClassCastException is
        // thrown.
        Stack<PortletMessage> messageStack = (Stack<PortletMessage>) ar.getAttribute(PortletMessage.MESSAGES_STACK);
        // Without a stack in the request, the message is dropped without notice.
        if (messageStack != null) {
            messageStack.add(this);
        }
    }
    
    // Affichage
    @Override
    public String toString() {
        return "Message " + getType() + " [" + getArgs() + "]";
    }
    
    // Égalité sur le type et les arguments
    @Override
    public boolean equals(Object obj) {
        
        if (obj instanceof PortletMessage) {
            PortletMessage pm = (PortletMessage)obj;
            // Requires a non-null type and args on this message. Messages of the same type with
            // maps holding equal entries compare equal even when they are different instances.
            return this.getType().equals(pm.getType()) && this.getArgs().equals(pm.getArgs());
        } else {
            // For any object that is not a PortletMessage, including null, Object.equals compares
            // identity, so the result here is always false.
            return super.equals(obj);
        }
        
    }    
}
