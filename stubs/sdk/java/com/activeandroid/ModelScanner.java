// Stand-in for ActiveAndroid's model discovery (not served on Maven Central): written from the app's calls.
package com.activeandroid;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the Model subclasses in the application's package. On a JVM (Robolectric) it reads the
 * class files on the class path (only their superclass names, so no class is loaded before it is
 * known to be a model); on a device it lists the classes of the app's dex file.
 */
final class ModelScanner {

    private static final String MODEL = "com/activeandroid/Model";

    private ModelScanner() {
    }

    static List<Class<? extends Model>> scan(Context context) {
        String packageName = context.getPackageName();
        ClassLoader loader = Model.class.getClassLoader();
        List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
        try {
            if (String.valueOf(System.getProperty("java.vm.name")).contains("Dalvik")) {
                scanDex(context, packageName, loader, models);
            } else {
                scanClassPath(packageName, loader, models);
            }
        } catch (IOException e) {
            android.util.Log.w("ActiveAndroid", "model scan failed", e);
        }
        return models;
    }

    @SuppressWarnings("deprecation")
    private static void scanDex(Context context, String packageName, ClassLoader loader,
            List<Class<? extends Model>> models) throws IOException {
        dalvik.system.DexFile dex = new dalvik.system.DexFile(context.getPackageCodePath());
        try {
            Enumeration<String> names = dex.entries();
            while (names.hasMoreElements()) {
                String name = names.nextElement();
                if (name.startsWith(packageName + ".")) {
                    addIfModel(name, loader, models);
                }
            }
        } finally {
            dex.close();
        }
    }

    private static void scanClassPath(String packageName, ClassLoader loader,
            List<Class<? extends Model>> models) throws IOException {
        String path = packageName.replace('.', '/');
        Map<String, String> superNames = new HashMap<String, String>();
        Enumeration<URL> roots = loader.getResources(path);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                walk(new File(URLDecoder.decode(root.getPath(), "UTF-8")), path, superNames);
            } else if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (name.startsWith(path + "/") && name.endsWith(".class")) {
                        InputStream in = jar.getInputStream(entry);
                        try {
                            record(name, in, superNames);
                        } finally {
                            in.close();
                        }
                    }
                }
            }
        }
        for (String name : superNames.keySet()) {
            if (extendsModel(name, superNames)) {
                addIfModel(name.replace('/', '.'), loader, models);
            }
        }
    }

    private static void walk(File dir, String path, Map<String, String> superNames) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = path + "/" + file.getName();
            if (file.isDirectory()) {
                walk(file, name, superNames);
            } else if (name.endsWith(".class")) {
                InputStream in = new java.io.FileInputStream(file);
                try {
                    record(name, in, superNames);
                } finally {
                    in.close();
                }
            }
        }
    }

    private static void record(String fileName, InputStream in, Map<String, String> superNames)
            throws IOException {
        String superName = readSuperName(new DataInputStream(new java.io.BufferedInputStream(in)));
        if (superName != null) {
            superNames.put(fileName.substring(0, fileName.length() - ".class".length()), superName);
        }
    }

    private static boolean extendsModel(String name, Map<String, String> superNames) {
        for (String s = superNames.get(name); s != null; s = superNames.get(s)) {
            if (MODEL.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /** The internal name of the superclass from a class file's constant pool, or null. */
    private static String readSuperName(DataInputStream in) throws IOException {
        if (in.readInt() != 0xCAFEBABE) {
            return null;
        }
        in.skipBytes(4);
        int count = in.readUnsignedShort();
        String[] utf8 = new String[count];
        int[] classNames = new int[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1:
                    utf8[i] = in.readUTF();
                    break;
                case 7:
                    classNames[i] = in.readUnsignedShort();
                    break;
                case 8: case 16: case 19: case 20:
                    in.skipBytes(2);
                    break;
                case 15:
                    in.skipBytes(3);
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    in.skipBytes(4);
                    break;
                case 5: case 6:
                    in.skipBytes(8);
                    i++;
                    break;
                default:
                    return null;
            }
        }
        in.skipBytes(4);
        int superIndex = in.readUnsignedShort();
        return superIndex == 0 ? null : utf8[classNames[superIndex]];
    }

    private static void addIfModel(String className, ClassLoader loader, List<Class<? extends Model>> models) {
        try {
            Class<?> type = Class.forName(className, false, loader);
            if (Model.class.isAssignableFrom(type) && type != Model.class
                    && !Modifier.isAbstract(type.getModifiers())) {
                models.add(type.asSubclass(Model.class));
            }
        } catch (Throwable e) {
            // A class of the package that cannot be loaded is no model this app can use.
        }
    }
}
