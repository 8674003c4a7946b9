/*
 * Finds and caches the public getter and setter of a JavaBean property by reflection, with helpers
 * for boxing types and invoking a setter. The three public lookups lock the shared cache and go
 * through makeMethod, which fills a per-class map from property name to a {getter, setter} array.
 * A property with no getter is logged but not cached, so the lookups return null and try again on
 * the next call.
 */
package com.xs.portfolio.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 解析JavaBean与方法的工具，主要是根据字段名称获取set,get方法,实现原理是通过反射
 *
 */
public class BeanUtils {
    private static final String tag = BeanUtils.class.getName();
    /**
     * Maps each class to property name to {getter, setter}; these are plain HashMaps, and
     * makeMethod only runs inside synchronized (cache).
     */
    private static final Map<Class<?>, Map<String, Method[]>> cache = new HashMap<Class<?>, Map<String, Method[]>>(5);

    /**
     * 是否为基本类型的封装类型或String
     *
     * @param type 要判断的类型
     * @return true表示type为基本类型的封装类型或String
     */
    public static boolean isBasicType(Class<?> type) {
        // Only wrapper classes and String match; int.class and other primitives give false unless
        // first mapped through getBasicClass.
        return type.equals(Integer.class) || type.equals(Long.class) ||
                type.equals(Float.class) || type.equals(Double.class) ||
                type.equals(Boolean.class) || type.equals(Byte.class) ||
                type.equals(Short.class) || type.equals(String.class);
    }

    private static final Map<Class, Class> basicMap = new HashMap<Class, Class>();

    static {
        basicMap.put(int.class, Integer.class);
        basicMap.put(long.class, Long.class);
        basicMap.put(float.class, Float.class);
        basicMap.put(double.class, Double.class);
        basicMap.put(boolean.class, Boolean.class);
        basicMap.put(byte.class, Byte.class);
        basicMap.put(short.class, Short.class);
    }

    /**
     * Boxes a primitive class through basicMap, for example int.class gives Integer.class; any
     * other type, including char.class, comes back unchanged.
     */
    public static Class<? extends Object> getBasicClass(Class<?> type) {
        Class<?> _class = basicMap.get(type);
        if (_class == null)
            _class = type;
        return _class;
    }

    /**
     * 调用某个方法
     *
     * @param method 要调用的方法
     * @param target 具体的对象实例
     * @param param  参数值
     * @throws Exception 异常信息
     */
    public static void invoke(Method method, Object target, Object param) throws Exception {
        // The call is skipped without error when any argument is null, so this cannot set a
        // property to null.
        if (null != method && null != target && null != param)
            method.invoke(target, param);
    }

    /**
     * 首字母大写
     *
     * @param s 字符串
     * @return 首字母大写后的结果
     */
    public static String capitalize(String s) {
        if (null == s || 0 == s.length()) return s;
        // Locale.ENGLISH keeps the result independent of the device locale; "name" becomes "Name",
        // and null or "" are returned as is.
        return s.substring(0, 1).toUpperCase(Locale.ENGLISH) + s.substring(1);
    }

    private static Method getMethod(Class<?> clz, String methodName, Class<?>... parameterTypes) {
        Method md = null;
        try {
            // Class.getMethod finds only public methods, inherited ones included; any lookup
            // failure becomes null.
            md = clz.getMethod(methodName, parameterTypes);
        } catch (Exception e) {
            md = null;
        }
        return md;
    }

    /**
     * 取得某个属性的返回类型
     *
     * @param clz  JavaBean类名
     * @param name 属性名称
     * @return 属性的返回类型
     */
    public static Class<?> getReturnType(Class<?> clz, String name) {
        synchronized (cache) {
            Map<String, Method[]> map = makeMethod(clz, name);
            // Slot 0 is non-null whenever the name is cached, since makeMethod only stores an
            // entry after finding a getter.
            return map.containsKey(name) ? map.get(name)[0].getReturnType() : null;
        }
    }

    /**
     * get某个属性的方法
     *
     * @param clz  JavaBean类名
     * @param name 属性名称
     * @return Method的get属性
     */
    public static Method getReadMethod(Class<?> clz, String name) {
        synchronized (cache) {
            Map<String, Method[]> map = makeMethod(clz, name);
            return map.containsKey(name) ? map.get(name)[0] : null;
        }
    }

    /**
     * set某个属性的方法
     *
     * @param clz  JavaBean类名
     * @param name 属性名称
     * @return Method的set属性
     */
    public static Method getWriteMethod(Class<?> clz, String name) {
        synchronized (cache) {
            Map<String, Method[]> map = makeMethod(clz, name);
            return map.containsKey(name) ? map.get(name)[1] : null;
        }
    }

    private static Map<String, Method[]> makeMethod(Class<?> clz, String name) {
        if (!cache.containsKey(clz)) cache.put(clz, new HashMap<String, Method[]>(2));
        Map<String, Method[]> map = cache.get(clz);
        if (!map.containsKey(name)) {
            try {
                Method[] methods = new Method[2];
                String _name = capitalize(name);
                Method getMd = getMethod(clz, "get" + _name);
                if (null == getMd) getMd = getMethod(clz, "is" + _name);
                methods[0] = getMd;
                // With no getter, getMd is null and this throws a NullPointerException, which the
                // catch logs, so the name stays uncached. If the getter exists but no matching
                // setter does, slot 1 is stored as null.
                methods[1] = getMethod(clz, "set" + _name, getMd.getReturnType());
                map.put(name, methods);
            } catch (Exception ex) {
                Log.e(tag, String.format("类[%s],无[%s]的get/set方法", clz.getName(), name), ex);

            }

        }
        return map;
    }

}
