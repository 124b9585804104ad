/*
 * Checks the XML configuration writer and loader on plain bean classes defined here. A written
 * object graph must load back with the same values and write out to the same text. Tags map to
 * classes through a tag table, search prefixes and root suffixes. Unknown classes, unknown
 * properties and unparsable values raise NdConfigurationException unless unused values are
 * allowed. Objects read from a file receive that file's folder as their base path.
 * Shop.useInConfig decides which properties take part, and the round trip expects secret to come
 * back null.
 */
package com.quarilix.dynobj.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjFactory;
import com.quarilix.dynobj.NdDynObjFilePathConsumer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdXmlConfigurationTest
{
    public enum Kind { SMALL, LARGE }

    public static class Item
    {
        private String label;
        private double price;
        public String getLabel() { return label; }
        public void setLabel(String label) { this.label = label; }
        public double getPrice() { return price; }
        public void setPrice(double price) { this.price = price; }
    }

    public static class SpecialItem extends Item
    {
        private String note;
        public String getNote() { return note; }
        public void setNote(String note) { this.note = note; }
    }

    public static class Shop
    {
        private String name;
        private int size;
        private boolean open;
        private Kind kind;
        private String secret;
        private String[] tag;
        private Item featured;
        private Item[] item;
        /**
         * A factory-valued property. The tests check that it survives a round trip and that it
         * receives the base file path.
         */
        private NdDynObjFactory helper;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getSize() { return size; }
        public void setSize(int size) { this.size = size; }
        public boolean isOpen() { return open; }
        public void setOpen(boolean open) { this.open = open; }
        public Kind getKind() { return kind; }
        public void setKind(Kind kind) { this.kind = kind; }
        public String getSecret() { return secret; }
        public void setSecret(String secret) { this.secret = secret; }
        public String[] getTag() { return tag; }
        public void setTag(String[] tag) { this.tag = tag; }
        public Item getFeatured() { return featured; }
        public void setFeatured(Item featured) { this.featured = featured; }
        public Item[] getItem() { return item; }
        public void setItem(Item[] item) { this.item = item; }
        public NdDynObjFactory getHelper() { return helper; }
        public void setHelper(NdDynObjFactory helper) { this.helper = helper; }
        /**
         * Returning false for "secret" keeps that property out of the configuration, so the loaded
         * Shop has a null secret.
         */
        public boolean useInConfig(String property) { return !"secret".equals(property); }
    }

    /** Created by the helper factory; records the base file path it is given. */
    public static class PathHolder implements NdDynObjFilePathConsumer
    {
        public String base;
        /**
         * The factory creates this class from its single "arg" argument, so a one-String
         * constructor is required.
         */
        public PathHolder(String ignored) { }
        public void updateBaseFilePath(String baseFilePath) { base = baseFilePath; }
    }

    /**
     * Sets both Item fields and returns the same object, so a subclass instance can be filled in
     * and cast back.
     */
    private static Item item(Item item, String label, double price)
    {
        item.setLabel(label);
        item.setPrice(price);
        return item;
    }

    private static NdXmlConfigurationLoader loader()
    {
        // Each call builds a new loader, so settings made in one test do not carry over to
        // another.
        return new NdXmlConfigurationLoader(null);
    }

    @Test
    void writtenConfigurationLoadsBackEqual() throws Exception
    {
        Shop shop = new Shop();
        // The name holds XML markup characters and quotes, so the round trip checks that they are
        // escaped on write and restored on load.
        shop.setName("A <&> \"B\"");
        shop.setSize(3);
        shop.setOpen(true);
        shop.setKind(Kind.LARGE);
        shop.setSecret("kept out");
        // The empty second tag checks that an empty string element is kept rather than dropped;
        // the length-2 assert below relies on it.
        shop.setTag(new String[] { "x", "" });
        shop.setFeatured(item(new Item(), "f", 1.5));
        SpecialItem special = (SpecialItem)item(new SpecialItem(), "s", 2);
        special.setNote("n");
        shop.setItem(new Item[] { item(new Item(), "a", 0.25), special });
        // A StringBuilder created from "made" returns "made" from toString, which the last assert
        // relies on.
        shop.setHelper(new NdDynObjFactory(StringBuilder.class.getName(), new Object[] { "made" }));

        String xml = new NdXmlConfigurationWriter().save(shop);
        Shop loaded = (Shop)loader().load(new StringBuffer(xml));

        // Writing the loaded object must give the same text, so anything the loader drops or
        // changes fails here.
        assertEquals(xml, new NdXmlConfigurationWriter().save(loaded));
        assertEquals("A <&> \"B\"", loaded.getName());
        assertEquals(Kind.LARGE, loaded.getKind());
        assertNull(loaded.getSecret());
        assertEquals(2, loaded.getTag().length);
        // The second element must come back as a SpecialItem, not as its declared type Item,
        // together with its extra field.
        assertEquals("n", assertInstanceOf(SpecialItem.class, loaded.getItem()[1]).getNote());
        assertEquals("made", loaded.getHelper().newInstance().toString());
    }

    @Test
    void tagsResolveThroughTableAndPrefixesAndRootSuffixesPickTheRoot() throws Exception
    {
        NdXmlConfigurationLoader loader = loader();
        // With this prefix, a tag such as Shop resolves to the nested class Shop. The table maps
        // the tags Extra and Bonus to SpecialItem.
        loader.setClassSearchPrefixes(new String[] { NdXmlConfigurationTest.class.getName() + "$" },
            NdDynObjConfigLoader.createTagToClassNameTable(new String[][] { { SpecialItem.class.getName(), "Extra", "Bonus" } }), null);
        // The root suffix "Shop" makes the Shop element, not the leading Item element, the object
        // that is returned.
        loader.setRootSuffixes(new String[] { "Shop" });
        // Trace: Featured holds a Bonus element, read as a SpecialItem with Note "b". The Item
        // property holds one Item element, giving a one-element array whose Label is "i".
        Shop shop = (Shop)loader.load(new StringBuffer("<DynObjModel><Item/><Shop><Size>7</Size>"
            + "<Featured><Bonus><Note>b</Note></Bonus></Featured><Item><Item><Label>i</Label></Item></Item></Shop></DynObjModel>"));

        assertEquals(7, shop.getSize());
        assertEquals("b", ((SpecialItem)shop.getFeatured()).getNote());
        assertEquals("i", shop.getItem()[0].getLabel());
    }

    @Test
    void unknownClassOrPropertyFailsUnlessUnusedValuesAreAllowed() throws Exception
    {
        // The class attribute names the class directly; Colour is no property of Shop.
        String badProperty = "<Shop class=\"" + Shop.class.getName() + "\"><Colour>red</Colour><Size>2</Size></Shop>";
        // NoSuchClass resolves to no class, so loading fails.
        assertThrows(NdConfigurationException.class, () -> loader().load(new StringBuffer("<NoSuchClass/>")));
        assertThrows(NdConfigurationException.class, () -> loader().load(new StringBuffer(badProperty)));
        // The replacement leaves <Size>x</Size>, a value that is not an int.
        assertThrows(NdConfigurationException.class, () -> loader().load(new StringBuffer(badProperty.replace("<Colour>red</Colour><Size>2", "<Size>x"))));

        NdXmlConfigurationLoader lenient = loader();
        lenient.setAllowUnusedValues(true);
        // The lenient loader skips Colour and still sets Size to 2.
        assertEquals(2, ((Shop)lenient.load(new StringBuffer(badProperty))).getSize());
    }

    @Test
    void objectsReadFromAFileGetItsFolderAndPassItOn(@TempDir Path folder) throws Exception
    {
        Shop shop = new Shop();
        shop.setHelper(new NdDynObjFactory(PathHolder.class.getName(), new Object[] { "arg" }));
        File file = folder.resolve("shop.xml").toFile();
        // The configuration is written to a real file so that the loader can learn the file's
        // folder.
        Files.writeString(file.toPath(), new NdXmlConfigurationWriter().save(shop));

        // Builds the file's object model and creates its first object, the Shop.
        Shop loaded = (Shop)new NdDynObjConfigLoader().create(
            NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(file.getPath()).getDynObjObjects()[0]);

        // The expected base is the file's folder in canonical form. The factory must carry it, and
        // so must the object the factory creates, which receives it through updateBaseFilePath.
        String expected = folder.toFile().getCanonicalPath();
        assertEquals(expected, loaded.getHelper().getBaseFilePath());
        assertEquals(expected, ((PathHolder)loaded.getHelper().newInstance()).base);
    }
}
