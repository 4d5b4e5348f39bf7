package com.brivolix.unityUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a wave file (csv/waves/wave<id>.bin) into a WaveBean.
 *
 * Stage and wave files share one plain layout of DataOutputStream values (big-endian): a bean is
 * its non-static fields in the order of their names. int, float and boolean are written as is.
 * A String, an array or a bean starts with a boolean, false for null; then a String is its UTF
 * form, an array its int length and its elements, a bean its own fields.
 */
public class WaveBeanLoader {
    private static final Map<Class<?>, Field[]> FIELDS = new HashMap<>();

    public static WaveBean decode(DataInputStream in) throws IOException {
        return read(in, WaveBean.class);
    }

    static <T> T read(DataInputStream in, Class<T> type) throws IOException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Field field : fields(type)) {
                field.set(bean, readValue(in, field.getType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IOException("can not read " + type.getName(), e);
        }
    }

    private static Object readValue(DataInputStream in, Class<?> type) throws IOException {
        if (type == int.class) return in.readInt();
        if (type == float.class) return in.readFloat();
        if (type == boolean.class) return in.readBoolean();
        if (!in.readBoolean()) return null;
        if (type == String.class) return in.readUTF();
        if (type.isArray()) {
            int length = in.readInt();
            Object array = Array.newInstance(type.getComponentType(), length);
            for (int i = 0; i < length; i++) {
                Array.set(array, i, readValue(in, type.getComponentType()));
            }
            return array;
        }
        return read(in, type);
    }

    /**
     * The bean's non-static fields sorted by name, cached per class.
     */
    private static synchronized Field[] fields(Class<?> type) {
        Field[] fields = FIELDS.get(type);
        if (fields == null) {
            List<Field> list = new ArrayList<>();
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    list.add(field);
                }
            }
            Collections.sort(list, (a, b) -> a.getName().compareTo(b.getName()));
            fields = list.toArray(new Field[0]);
            FIELDS.put(type, fields);
        }
        return fields;
    }
}
