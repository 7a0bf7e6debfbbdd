/*
 * Wraps a format string in an object whose args call fills it through String.format and whose
 * message call returns the last filled text, so args must run first.
 */
package com.cylenix.utils;

public class StringTemplate {


    public static TemplateMessage template(final String template) {
        return new TemplateMessageImpl(template);
    }

    private static class TemplateMessageImpl implements TemplateMessage{

        private final String template;
        /**
         * Null until args runs; each args call replaces it.
         */
        private String message;

        public TemplateMessageImpl(String template) {
            this.template=template;
        }

        @Override
        public TemplateMessage args(Object ... objects) {
             message= String.format(template,objects);
             return this;
        }

        @Override
        public String message() {
            return message;
        }
    }


    public interface TemplateMessage {
        TemplateMessage args(Object ... objects);
        String message();
    }




}
