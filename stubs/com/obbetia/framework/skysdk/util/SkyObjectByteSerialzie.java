/* Stand-in for the platform's object/byte converter used for command payloads: Java object
 * serialization. */
package com.obbetia.framework.skysdk.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class SkyObjectByteSerialzie {
    private static final String TAG = "SkyObjectByteSerialzie";

    /** null for a null object, or for one that cannot be serialized (logged). */
    public static byte[] toBytes(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "toBytes failed for " + obj.getClass().getName() + ": " + e);
            return null;
        }
    }

    /** null for null or empty bytes, or bytes that do not hold a serialized object (logged).
     * clazz may be a primitive class (long.class gives the boxed Long). */
    @SuppressWarnings("unchecked")
    public static <T> T toObject(byte[] bytes, Class<T> clazz) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            ObjectInputStream in = new LoaderObjectInputStream(new ByteArrayInputStream(bytes));
            Object obj = in.readObject();
            in.close();
            return (T) obj;
        } catch (IOException e) {
            Log.e(TAG, "toObject failed: " + e);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "toObject failed: " + e);
        }
        return null;
    }

    /** Resolves classes through the loader that holds this class (the app's), then the default. */
    private static class LoaderObjectInputStream extends ObjectInputStream {
        LoaderObjectInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            try {
                return Class.forName(desc.getName(), false, SkyObjectByteSerialzie.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return super.resolveClass(desc);
            }
        }
    }
}
