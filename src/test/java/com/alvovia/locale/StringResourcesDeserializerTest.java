package com.alvovia.locale;

import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;

import org.junit.Test;

/** A string table without its data member reads as an empty table. */
public class StringResourcesDeserializerTest {

    @Test
    public void aTableWithoutDataIsEmpty() {
        StringResources res = new GsonBuilder()
                .registerTypeAdapter(StringResources.class, new StringResourcesDeserializer()).create()
                .fromJson("{}", StringResources.class);
        assertTrue(res.getData().isEmpty());
    }
}
