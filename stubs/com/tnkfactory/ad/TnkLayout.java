package com.tnkfactory.ad;

/**
 * Stand-in for the ad network SDK's TnkLayout (the SDK is not part of this project): a host app's own
 * ad wall layout and the ids of its parts, for AdListView.inflate(Context, TnkLayout). A part left null
 * (or with layout 0) is built by the wall itself.
 */
public class TnkLayout {
    public final AdWall adwall = new AdWall();

    public static class AdWall {
        public int layout = 0;
        public int numColumnsPortrait = 1;
        public int numColumnsLandscape = 2;
        public int idList = 0;
        public int idTitle = 0;
        public int idClose = 0;
        public Header header = null;
        public boolean showFooter = false;
        public Footer footer = null;
        public TnkAdDetailLayout detail = null;
        public Item item = null;
    }

    /** A view above the ads in the list. */
    public static class Header {
        public int layout = 0;
    }

    public static class Footer {
        public int layout = 0;
        public int idBack = 0;
        public int idClose = 0;
    }

    /** One cell of the list; its views show the ad's icon, title, subtitle and action text. */
    public static class Item {
        public int layout = 0;
        public int idIcon = 0;
        public int idTitle = 0;
        public int idSubtitle = 0;
        public int idAction = 0;
    }
}
