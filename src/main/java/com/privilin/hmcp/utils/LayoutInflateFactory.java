/*
 * Creates views for a LayoutInflater by loading the tag's class through this class's own class
 * loader and calling its (Context, AttributeSet) constructor. Constructors are cached per factory
 * instance by class name, and one argument array is reused across calls. Any failure to load or
 * construct is rethrown as an InflateException that carries the XML position. Names without a
 * package are declined.
 */
package com.privilin.hmcp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class LayoutInflateFactory implements LayoutInflater.Factory2 {
    public static final String TAG = LayoutInflateFactory.class.getSimpleName();
    /**
     * Cache of resolved constructors, keyed by fully qualified class name; it lives as long as
     * this factory and is not shared across instances.
     */
    private final HashMap<String, Constructor<? extends View>> sConstructorMap =
            new HashMap<String, Constructor<? extends View>>();

    @SuppressWarnings("rawtypes")
    private final Class[] mConstructorSignature = new Class[]{
            Context.class, AttributeSet.class};

    private final Object[] mConstructorArgs = new Object[2];

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        // A <view class="..."> tag names the real class in its class attribute.
        if (name.equals("view")) {
            name = attrs.getAttributeValue(null, "class");
        }
        if (-1 == name.indexOf('.')) {
            LogUtils.d(TAG,"factory name not contains . name=" +name);
            // Returning null lets LayoutInflater handle unqualified names such as TextView on its
            // own.
            return null;
        }
        final Object[] mConstructorArgs = this.mConstructorArgs;
        // The shared array's previous context is saved here so the finally block can restore it
        // after this call.
        final Object lastContext = mConstructorArgs[0];
        mConstructorArgs[0] = context;
        Constructor<? extends View> constructor = sConstructorMap.get(name);
        View view = null;
        Class<? extends View> clazz = null;
        try {
            LogUtils.d(TAG,"factory name=" +name);

            if (null == constructor) {
                clazz = getClass().getClassLoader().loadClass(name).asSubclass(View.class);
                constructor = clazz.getConstructor(mConstructorSignature);
                sConstructorMap.put(name, constructor);
            }
            mConstructorArgs[1] = attrs;
            constructor.setAccessible(true);
            LogUtils.d(TAG,"factory constructor=" +constructor);
            view = constructor.newInstance(mConstructorArgs);
            LogUtils.d(TAG,"factory constructor.newInstance view=" +view);

            return view;
        } catch (NoSuchMethodException e) {
            InflateException ie = new InflateException(attrs.getPositionDescription()
                    + ": Error inflating class " + name);
            ie.initCause(e);
            throw ie;

        } catch (ClassCastException e) {
            // If loaded class is not a View subclass
            InflateException ie = new InflateException(attrs.getPositionDescription()
                    + ": Class is not a View " + name);
            ie.initCause(e);
            throw ie;
        } catch (ClassNotFoundException e) {
            // If loadClass fails, we should propagate the exception.
            InflateException ie = new InflateException(attrs.getPositionDescription()
                    + ": Class not found " + name);
            ie.initCause(e);
            throw ie;
        } catch (Exception e) {
            InflateException ie = new InflateException(attrs.getPositionDescription()
                    + ": Error inflating class "
                    + (clazz == null ? "<unknown>" : clazz.getName()));
            ie.initCause(e);
            throw ie;
        } finally {
            // Restores the saved context and drops the AttributeSet, so the reused array keeps no
            // reference to this inflation.
            mConstructorArgs[0] = lastContext;
            mConstructorArgs[1] = null;
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

}
