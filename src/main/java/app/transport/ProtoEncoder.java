package app.transport;

import app.encoding.ProtoField;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Encodes a message in the protobuf wire format from its @ProtoField getters, in tag order.
 * Longs and ints are varints, strings UTF-8 and nested messages length-delimited; each list element
 * is its own occurrence of the field. Default values (0, "", null, empty list) are left out, as are
 * null list elements.
 */
public final class ProtoEncoder {

    private ProtoEncoder() {
    }

    public static byte[] encode(Object message) {
        List<Method> fields = new ArrayList<>();
        for (Method method : message.getClass().getMethods()) {
            if (method.isAnnotationPresent(ProtoField.class)) {
                fields.add(method);
            }
        }
        fields.sort(Comparator.comparingInt(method -> method.getAnnotation(ProtoField.class).tag()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Method method : fields) {
            int tag = method.getAnnotation(ProtoField.class).tag();
            Object value;
            try {
                value = method.invoke(message);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Cannot read field " + tag + " of " + message.getClass().getName(), e);
            }
            if (value instanceof List) {
                for (Object element : (List<?>) value) {
                    if (element != null) {
                        writeField(out, tag, element);
                    }
                }
            } else if (value != null && !isDefault(value)) {
                writeField(out, tag, value);
            }
        }
        return out.toByteArray();
    }

    private static boolean isDefault(Object value) {
        return (value instanceof Number && ((Number) value).longValue() == 0)
                || (value instanceof String && ((String) value).isEmpty());
    }

    private static void writeField(ByteArrayOutputStream out, int tag, Object value) {
        if (value instanceof Long || value instanceof Integer) {
            writeVarint(out, (long) tag << 3);
            // An int is sign-extended, so a negative one takes ten bytes as in protobuf's int32.
            writeVarint(out, ((Number) value).longValue());
            return;
        }
        byte[] bytes = value instanceof String
                ? ((String) value).getBytes(StandardCharsets.UTF_8) : encode(value);
        writeVarint(out, ((long) tag << 3) | 2);
        writeVarint(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
