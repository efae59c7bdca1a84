/*
 * Turns one JSON object into an AdBlock for Gson. deserialize hands off to parseBlock, which reads
 * the block's probability, type, alias and parts array, then calls parsePart on each array
 * element. parsePart takes the ad network from the element's "adType" member and, together with
 * the block's type, picks which AdPart subclass to build. parseStringMap turns nested objects into
 * string maps for self-promo content. Missing numbers default to 0 and missing strings to null;
 * any element parsePart cannot classify comes back as null and is left out of the block.
 */
package com.alvovia.common.ads.storage.v2;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.alvovia.common.AdConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class AdBlockDeserializer implements JsonDeserializer<AdBlock> {

    @Override
    public AdBlock deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseBlock(json, typeOfT, context);
    }

	/**
	 * Returns null rather than throwing when the "type" string maps to no AdType, so callers must
	 * handle a null block. The input must be a JSON object, because getAsJsonObject is called on
	 * it unconditionally.
	 */
	public AdBlock parseBlock(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        AdBlock result = null;
        JsonObject jsonObject = json.getAsJsonObject();
        int probability = jsonObject.get("probability") == null ? 0 : (jsonObject.get("probability").getAsInt());
        String typeStr = jsonObject.get("type") == null ? null : jsonObject.get("type").getAsString();
        // A missing "parts" member leaves the block's parts null, while an empty array gives an
        // empty list, so the two cases stay distinguishable.
        JsonArray partsArray = jsonObject.get("parts") == null ? null : jsonObject.get("parts").getAsJsonArray();
        String alias = jsonObject.get("alias") == null ? null : jsonObject.get("alias").getAsString();
        AdConstants.AdType adType = AdConstants.AdType.fromValue(typeStr);
        if (adType != null) {
            List<AdPart> parts = null;
            if (partsArray != null) {
                parts = new ArrayList<>();
                for (int i = 0; i < partsArray.size(); ++i) {
                    JsonObject partObj = partsArray.get(i).getAsJsonObject();
                    // Parts are parsed against the block's type because the same network can need
                    // a different part class per block type. A null result is skipped, so the list
                    // can be shorter than the array.
                    AdPart adPart = parsePart(adType, partObj);
                    if (adPart != null) {
                        parts.add(adPart);
                    }
                }
            }
            result = new AdBlock(probability, adType, parts, alias);
        }

        return result;
    }

    /**
     * Returns null when the "adType" member names no known network, or when a SELF_GAME part sits
     * in a block type that the switch below does not handle.
     */
    private AdPart parsePart(AdConstants.AdType adType, JsonObject object) {
        AdPart result;
        // The part's "adType" member is read as a network value, not as a block type.
        String adTypeStr = object.get("adType") == null ? null : object.get("adType").getAsString();
        AdConstants.AdNetwork adNetwork = AdConstants.AdNetwork.fromValue(adTypeStr);
        if (adNetwork == null) {
            result = null;
        } else {
            String subType = object.get("subType") == null ? null : object.get("subType").getAsString();
            int weight = object.get("weight") == null ? 0 : (object.get("weight").getAsInt());
            String id = null;
            if( object.get("id") != null )
                id = object.get("id").getAsString();
            int minSdk = object.get("minSdk") == null ? 0 : (object.get("minSdk").getAsInt());
            int maxSdk = object.get("maxSdk") == null ? 0 : object.get("maxSdk").getAsInt();

            // optional locale restriction; a malformed "loc" object is ignored
            AdPartLoc partLoc = null;
            try {
                JsonObject locObj = object.getAsJsonObject("loc");
                if (locObj != null) {
                    JsonArray locsArr = locObj.getAsJsonArray("locs");
                    // Codes and mask type are lower-cased here, so stored values are always lower
                    // case. A restriction is only built with at least one code and a type:
                    // {"locs":["RU"],"locType":"X"} gives locs [ru] with type x, while an empty
                    // "locs" array gives no restriction.
                    String locMaskType = locObj.get("locType") == null ? null : locObj.get("locType").getAsString().toLowerCase();
                    if (locsArr != null && locsArr.size() > 0 && locMaskType != null) {
                        List<String> locs = new ArrayList<>();
                        for (JsonElement el : locsArr) {
                            locs.add(el.getAsString().toLowerCase());
                        }
                        partLoc = new AdPartLoc(locs, locMaskType);
                    }
                }
            } catch (Exception ignore) {
            }

            if (adNetwork == AdConstants.AdNetwork.SELF_GAME) {
                String packageId = object.get("packageId") == null ? null : object.get("packageId").getAsString();
                // storeId falls back to packageId when absent, so a part with only
                // {"packageId":"p"} ends up with storeId "p" as well.
                String storeId = object.get("storeId") == null ? packageId : object.get("storeId").getAsString();
                String defLocale = object.get("defLocale") == null ? null : object.get("defLocale").getAsString();
                int reward = object.get("reward") == null ? 0 : object.get("reward").getAsInt();

                // For self-promo parts the block type decides which content maps are read. Types
                // not listed fall to default and the part is dropped.
                switch (adType) {
                    case BANNER: {
                        // Each content map is optional, and a missing member gives a null map.
                        Map<String, String> portrait = parseStringMap(object.getAsJsonObject("port"));
                        Map<String, String> portraitPc = parseStringMap(object.getAsJsonObject("portPc"));
                        Map<String, String> landscape = parseStringMap(object.getAsJsonObject("land"));
                        result = new AdSelfPromoBannerPart(adNetwork, subType, id, weight, packageId, storeId, reward, defLocale, portrait, portraitPc, landscape,
                                partLoc, minSdk, maxSdk);
                        break;
                    }
                    case DIALOG: {
                        Map<String, String> iconLoc = parseStringMap(object.getAsJsonObject("icon"));
                        Map<String, String> titleLoc = parseStringMap(object.getAsJsonObject("title"));
                        Map<String, String> titleNRLoc = parseStringMap(object.getAsJsonObject("titleNR"));
                        Map<String, String> bodyLoc = parseStringMap(object.getAsJsonObject("body"));
                        Map<String, String> bodyNRLoc = parseStringMap(object.getAsJsonObject("bodyNR"));
                        Map<String, String> rewardNameLoc = parseStringMap(object.getAsJsonObject("name"));
                        result = new AdSelfPromoDialogPart(adNetwork, subType, id, weight, packageId, storeId, reward, defLocale, iconLoc, titleLoc, bodyLoc, titleNRLoc,
                                bodyNRLoc, rewardNameLoc, partLoc, minSdk, maxSdk);
                        break;
                    }
                    case LIST: {
                        Map<String, String> iconLoc = parseStringMap(object.getAsJsonObject("icon"));
                        Map<String, String> titleLoc = parseStringMap(object.getAsJsonObject("title"));
                        Map<String, String> bodyLoc = parseStringMap(object.getAsJsonObject("body"));
                        result = new AdSelfPromoListPart(adNetwork, subType, id, weight, packageId, storeId, reward, defLocale, iconLoc, titleLoc, bodyLoc, partLoc,
                                minSdk, maxSdk);
                        break;
                    }
                    case INTERSTITIAL: {
                        // An interstitial with subType "dialog" carries no content of its own, and
                        // it ignores packageId, storeId, reward and defLocale even when they are
                        // present.
                        if ("dialog".equals(subType)) {
                            result = new AdSelfPromoInterstitialToDialogPart(adNetwork, subType, id, weight, partLoc, minSdk, maxSdk);
                        } else {
                            Map<String, String> portrait = parseStringMap(object.getAsJsonObject("port"));
                            Map<String, String> landscape = parseStringMap(object.getAsJsonObject("land"));
                            result = new AdSelfPromoInterstitialPart(adNetwork, subType, id, weight, packageId, storeId, reward, defLocale, portrait, landscape, partLoc,
                                    minSdk, maxSdk);
                        }
                        break;
                    }
                    default:
                        result = null;
                }
            } else if (adType == AdConstants.AdType.REWARDED_VIDEO) {
                int reward = object.get("reward") == null ? 0 : object.get("reward").getAsInt();
                result = new AdRewardedVideoPart(adNetwork, subType, id, weight, partLoc, minSdk, maxSdk, reward);
            } else {
                result = new AdPart(adNetwork, subType, id, weight, partLoc, minSdk, maxSdk);
            }
        }
        return result;
    }

    /**
     * Copies every member of the object as a key with its string value. Null input gives a null
     * map rather than an empty one, and an object-valued member makes getAsString throw.
     */
    private Map<String, String> parseStringMap(JsonObject jsonObject) {
        Map<String, String> result;
        if (jsonObject == null) {
            result = null;
        } else {
            result = new HashMap<>();
            for (Map.Entry<String, JsonElement> jsonEntry : jsonObject.entrySet()) {
                result.put(jsonEntry.getKey(), jsonEntry.getValue().getAsString());
            }
        }
        return result;
    }
}
