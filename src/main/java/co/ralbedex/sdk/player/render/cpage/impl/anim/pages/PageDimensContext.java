/*
 * Declares an empty class with no fields, constructors or methods.
 */
package co.ralbedex.sdk.player.render.cpage.impl.anim.pages;

public class PageDimensContext {
}
