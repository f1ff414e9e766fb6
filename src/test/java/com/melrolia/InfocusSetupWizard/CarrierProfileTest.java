/*
 * Tests how CommFunc decides, from the device's carrier profile, whether the wizard sets a default
 * launcher, and how it reads one element of an external config file. The DeviceCda shadow answers
 * Resources.getValue by name from a static map, so each test supplies only the CDA strings it
 * needs. getXml can swap in another profile list for R.xml.profile. setUp clears both static
 * fields so no test sees another's values. Each decision that matched a profile is also stored in
 * a preference, which loaded() reads back.
 */
package com.melrolia.InfocusSetupWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Registering the shadow for the whole class routes every Resources call in every test through
 * DeviceCda.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CarrierProfileTest.DeviceCda.class)
public class CarrierProfileTest {

    /**
     * Each test gets a fresh directory that JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The vendor framework's CDA values, which the device's resources answer by name, and, when a
     * test gives one, another profile list in place of res/xml/profile.xml.
     */
    @Implements(Resources.class)
    public static class DeviceCda extends ShadowResources {
        /**
         * The map is static because Robolectric makes one shadow per Resources object, while tests
         * fill the values before any of those objects exist.
         */
        static final Map<String, String> values = new HashMap<>();
        static String profileList;

        /**
         * This is the Resources instance the shadow stands for. getXml needs it to reach the real
         * implementation.
         */
        @RealObject
        Resources real;

        @Implementation
        protected void getValue(String name, TypedValue outValue, boolean resolveRefs) {
            // Unknown names throw as a missing resource would. With an empty map, CommFunc sees no
            // CDA at all.
            if (!values.containsKey(name)) {
                throw new Resources.NotFoundException(name);
            }
            outValue.type = TypedValue.TYPE_STRING;
            outValue.string = values.get(name);
        }

        @Implementation
        protected XmlResourceParser getXml(int id) throws Exception {
            // Only R.xml.profile, and only when a list was given, is replaced. Every other id goes
            // to the real getXml through the Direct reflector, which calls the original method
            // instead of re-entering this shadow.
            if (id != R.xml.profile || profileList == null) {
                return reflector(ResourcesReflector.class, real).getXml(id);
            }
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(profileList));
            // The proxy turns a plain XmlPullParser into an XmlResourceParser. It forwards each
            // call by method name and parameter types, and it swallows close, which the plain
            // parser does not declare. Callers can use only methods that XmlPullParser declares.
            return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                    new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> method.getName().equals("close") ? null
                            : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        XmlResourceParser getXml(int id);
    }

    @Before
    public void setUp() {
        DeviceCda.values.clear();
        DeviceCda.profileList = null;
    }

    /**
     * Marks the plain CDA invalid and the OneImage CDA valid. It then answers the profile query
     * with brand InFocus, locale zh_CN and the given carrier.
     */
    private static void oneImage(String carrier) {
        DeviceCda.values.put("@FIHCDA@isCDAValid", "false");
        DeviceCda.values.put("@FIHCDAOneImage@isCDAValid", "true");
        DeviceCda.values.put("@FIHCDAOneImage@getProfileInfo",
                "<ProfileInfo><Brand>InFocus</Brand><Carrier>" + carrier + "</Carrier><Locale>zh_CN</Locale></ProfileInfo>");
    }

    /**
     * The preference key is used exactly as CommFunc spells it.
     */
    private String loaded() {
        return CommFunc.getValueFromPreference(context, "SetDefaultLanucher");
    }

    @Test
    public void matchingProfileDecidesTheDefaultLauncher() {
        oneImage("CT");
        assertTrue(CommFunc.isNeedToSetDefaultLauncher(context));
        assertEquals("true", loaded());

        DeviceCda.values.put("@FIHCDAOneImage@getProfileInfo",
                "<ProfileInfo><Brand>infocus</Brand><Carrier>Far EasTone</Carrier><Locale>zh_TW</Locale></ProfileInfo>");
        assertFalse(CommFunc.isNeedToSetDefaultLauncher(context));
        assertEquals("false", loaded());
    }

    @Test
    public void withoutCdaOrAMatchNothingIsLoaded() {
        assertFalse(CommFunc.isNeedToSetDefaultLauncher(context));
        oneImage("Unknown");
        assertFalse(CommFunc.isNeedToSetDefaultLauncher(context));
        assertNull(loaded());
        oneImage("CT");
        DeviceCda.values.put("@FIHCDA@isCDAValid", "true");
        assertFalse(CommFunc.isNeedToSetDefaultLauncher(context));
        assertNull(loaded());
    }

    @Test
    public void firstMatchingProfileWins() {
        oneImage("CT");
        DeviceCda.profileList = "<Profiles>"
                + "<Profile-Info Brand=\"InFocus\" Carrier=\"CT\" Locale=\"zh_CN\">profile_fet</Profile-Info>"
                + "<Profile-Info Brand=\"InFocus\" Carrier=\"CT\" Locale=\"zh_CN\">profile_ct</Profile-Info></Profiles>";
        assertFalse(CommFunc.isNeedToSetDefaultLauncher(context));
        assertEquals("false", loaded());
    }

    @Test
    public void readsOneElementOfAConfigFile() throws Exception {
        File config = folder.newFile("InfocusSetupWizardCfg.xml");
        Files.writeString(config.toPath(), "<config><setupwizard_default_launcher>Launcher_FIH</setupwizard_default_launcher></config>");

        assertEquals("Launcher_FIH", CommFunc.ReadExternalDefaultCfgFile(context, config.getPath(), "setupwizard_default_launcher"));
        assertEquals("", CommFunc.ReadExternalDefaultCfgFile(context, config.getPath() + ".missing", "setupwizard_default_launcher"));
        assertEquals("", CommFunc.ReadExternalDefaultCfgFile(context, config.getPath(), "other_key"));
        Files.writeString(config.toPath(), "<config><setupwizard_default_launcher/></config>");
        assertEquals("", CommFunc.ReadExternalDefaultCfgFile(context, config.getPath(), "setupwizard_default_launcher"));
    }
}
