// Stand-in for NeoForge's mod loader (FML), which finds, constructs and starts the mods (NeoForge can't be had here).
package net.neoforged.fml;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import snownee.jade.Jade;

/**
 * Finds the @Mod and @EventBusSubscriber classes in the class-path directories and starts them: the
 * common side with {@link #load()}, the client side with {@link #loadClient()}. Each runs once per JVM.
 */
public final class ModLoader {
    private static final Map<String, IEventBus> BUSES = new LinkedHashMap<>();
    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    private static final Set<Class<?>> CONSTRUCTED = new HashSet<>();
    private static final Set<Class<?>> SUBSCRIBED = new HashSet<>();
    private static List<Class<?>> classes;
    private static boolean loaded;
    private static boolean clientLoaded;

    private ModLoader() {
    }

    /**
     * Constructs the mods and registers the subscribers of a dedicated server, fills the registries,
     * registers capabilities and payloads, loads the configs and calls the Jade plugins.
     */
    public static synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        start(Dist.DEDICATED_SERVER);
        for (Registry<?> registry : BuiltInRegistries.all()) {
            post(new RegisterEvent(registry));
        }
        post(new RegisterCapabilitiesEvent());
        post(new RegisterPayloadHandlersEvent());
        CONTAINERS.values().forEach(ModLoader::loadConfigs);
        Jade.load(classes());
    }

    /** After {@link #load()}: the client-only mods and subscribers, then the client's registration events. */
    public static synchronized void loadClient() {
        load();
        if (clientLoaded) {
            return;
        }
        clientLoaded = true;
        start(Dist.CLIENT);
        post(new EntityRenderersEvent.RegisterRenderers());
        post(new RegisterMenuScreensEvent());
    }

    /** The mod's container, as the mod list finds it for its config button; null for an unknown id. */
    public static ModContainer container(String modId) {
        return CONTAINERS.get(modId);
    }

    private static IEventBus modBus(String modId) {
        return BUSES.computeIfAbsent(modId, id -> BusBuilder.builder().markerType(IModBusEvent.class).build());
    }

    private static void post(Event event) {
        BUSES.values().forEach(bus -> bus.post(event));
    }

    /** Starts the @Mod and @EventBusSubscriber classes made for this side that are not started yet. */
    private static void start(Dist dist) {
        for (Class<?> c : classes()) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(dist) && CONSTRUCTED.add(c)) {
                construct(c, mod.value());
            }
        }
        for (Class<?> c : classes()) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && Arrays.asList(sub.value()).contains(dist) && SUBSCRIBED.add(c)) {
                subscribe(c, sub.modid());
            }
        }
    }

    private static void construct(Class<?> c, String modId) {
        Constructor<?> constructor = c.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes())
                .map(t -> t == IEventBus.class ? modBus(modId) : CONTAINERS.computeIfAbsent(modId, ModContainer::new))
                .toArray();
        try {
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Constructing " + c.getName() + " failed", e);
        }
    }

    /** Each static @SubscribeEvent method listens on the mod bus for IModBusEvents, else on the game bus. */
    private static void subscribe(Class<?> c, String modId) {
        for (Method m : c.getDeclaredMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s != null && Modifier.isStatic(m.getModifiers())) {
                m.setAccessible(true);
                Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
                listen(IModBusEvent.class.isAssignableFrom(type) ? modBus(modId) : NeoForge.EVENT_BUS, s, type, m);
            }
        }
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent s, Class<T> type, Method m) {
        bus.addListener(s.priority(), s.receiveCanceled(), type, event -> {
            try {
                m.invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof Error err) {
                    throw err;
                }
                throw (RuntimeException) e.getCause(); // listeners declare no checked exceptions
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A config takes the values of config/<file> in the working directory when it exists. */
    private static void loadConfigs(ModContainer container) {
        for (ModConfig config : container.getConfigs()) {
            Path file = Path.of("config", config.getFileName());
            if (!Files.exists(file)) {
                continue;
            }
            CommentedConfig toml;
            try (Reader in = Files.newBufferedReader(file)) {
                toml = new TomlParser().parse(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (ModConfigSpec.ConfigValue<?> value : ((ModConfigSpec) config.getSpec()).getValues()) {
                if (toml.get(value.getPath()) instanceof Number n) {
                    if (value instanceof ModConfigSpec.IntValue i) {
                        i.set(n.intValue());
                    } else if (value instanceof ModConfigSpec.DoubleValue d) {
                        d.set(n.doubleValue());
                    }
                }
            }
        }
    }

    /** Every class in the class-path directories (not jars), loaded but not initialised, by name. */
    public static synchronized List<Class<?>> classes() {
        if (classes != null) {
            return classes;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources(""))) {
                if (!url.getProtocol().equals("file")) {
                    continue;
                }
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path p : (Iterable<Path>) files::iterator) {
                        String name = root.relativize(p).toString().replace(p.getFileSystem().getSeparator(), ".");
                        if (name.endsWith(".class") && !name.endsWith("-info.class")) {
                            found.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        found.sort((a, b) -> a.getName().compareTo(b.getName()));
        classes = found;
        return classes;
    }
}
