package co.ralbedex.sdk.store.models.comic;

/**
 * The detail of a series or an issue: the result is the comic's JSON object.
 */
public class JsonComicSeriesParser extends GsonComicParser {
}
