// Stand-in for Cocoa-Java's NSSelector: a method name with its parameter types, invoked by
// reflection on any target that has it as a public method.
package com.apple.cocoa.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NSSelector {
    private final String name;
    private final Class[] parameterTypes;

    public NSSelector(String name, Class[] parameterTypes) {
        this.name = name;
        this.parameterTypes = parameterTypes;
    }

    public String name() {
        return name;
    }

    public boolean implementedByObject(Object target) {
        try {
            target.getClass().getMethod(name, parameterTypes);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    // runs the method on the target; an exception thrown by the method itself comes out unwrapped
    public Object invoke(Object target, Object[] args) throws Exception {
        Method method = target.getClass().getMethod(name, parameterTypes);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception)
                throw (Exception)cause;
            throw (Error)cause;
        }
    }

    // the selector of the public one-argument method of that name, for nib actions
    public static NSSelector forAction(Object target, String name) {
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == 1)
                return new NSSelector(name, methods[i].getParameterTypes());
        }
        throw new IllegalArgumentException("no action " + name + " in " + target.getClass().getName());
    }
}
