/*
 * Tests PortletMessage: throwMessage pushes the message onto a Stack held as a request attribute,
 * and equality compares type and arguments.
 */
package com.bribelor.pict.portlets;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Stack;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockActionRequest;

public class PortletMessageTest {

    @Test
    public void throwMessagePushesOnStackOrDropsIt() {
        PortletMessage message = new PortletMessage("saved");
        MockActionRequest request = new MockActionRequest();
        // With no stack attribute on the request, the message is dropped and no stack is created.
        message.throwMessage(request);
        assertNull(request.getAttribute(PortletMessage.MESSAGES_STACK));

        Stack<PortletMessage> stack = new Stack<PortletMessage>();
        request.setAttribute(PortletMessage.MESSAGES_STACK, stack);
        message.throwMessage(request);
        assertEquals(Collections.singletonList(message), stack);
    }

    @Test
    public void equalOnTypeAndArgs() {
        // Args passed to the constructor equal the same args set one by one with setArg. A
        // different type, or missing args, makes the messages unequal.
        PortletMessage message = new PortletMessage("error", Collections.singletonMap("field", (Object) "name"));
        PortletMessage same = new PortletMessage("error");
        same.setArg("field", "name");
        assertEquals(message, same);
        assertNotEquals(message, new PortletMessage("info", same.getArgs()));
        assertNotEquals(same, new PortletMessage("error"));
    }
}
