// Stand-in for Firebase ML Kit's FirebaseVisionText: blocks of lines of words, each with its box
// in the image's pixels, built from tesseract's TSV rows (level 4 line, 5 word), lines grouped into blocks.
package com.google.firebase.ml.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionText {

    private final List<TextBlock> textBlocks = new ArrayList<>();
    private final String text;

    private FirebaseVisionText(List<TextBlock> blocks) {
        for (TextBlock block : blocks) {
            block.lines.removeIf(line -> line.elements.isEmpty());
            if (!block.lines.isEmpty()) {
                textBlocks.add(block);
            }
        }
        text = Text.join(textBlocks, "\n");
    }

    /**
     * Builds the text from the rows of tesseract's sparse-text TSV, which finds each line alone:
     * a line joins the block whose last line starts at about the same x right above it.
     */
    static FirebaseVisionText fromTsv(String tsv) {
        List<TextBlock> blocks = new ArrayList<>();
        Line line = null;
        for (String row : tsv.split("\n")) {
            String[] cells = row.split("\t", -1);
            if (cells.length < 12 || !cells[0].matches("[45]")) {
                continue;
            }
            int left = Integer.parseInt(cells[6]);
            int top = Integer.parseInt(cells[7]);
            Rect box = new Rect(left, top, left + Integer.parseInt(cells[8]), top + Integer.parseInt(cells[9]));
            if (cells[0].equals("4")) {
                line = new Line(box);
                blockAbove(blocks, box).lines.add(line);
            } else if (!cells[11].trim().isEmpty()) {
                line.elements.add(new Element(box, cells[11].trim()));
            }
        }
        return new FirebaseVisionText(blocks);
    }

    private static TextBlock blockAbove(List<TextBlock> blocks, Rect box) {
        for (TextBlock block : blocks) {
            Rect last = block.lines.get(block.lines.size() - 1).getBoundingBox();
            if (Math.abs(last.left - box.left) < box.height() && box.top >= last.bottom
                    && box.top - last.bottom < box.height()) {
                block.getBoundingBox().union(box);
                return block;
            }
        }
        TextBlock block = new TextBlock(new Rect(box));
        blocks.add(block);
        return block;
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    /** What blocks, lines and words share: their text and their box. */
    abstract static class Text {
        private final Rect box;

        Text(Rect box) {
            this.box = box;
        }

        public abstract String getText();

        static String join(List<? extends Text> parts, String separator) {
            List<String> texts = new ArrayList<>();
            for (Text part : parts) {
                texts.add(part.getText());
            }
            return String.join(separator, texts);
        }

        public Rect getBoundingBox() {
            return box;
        }

        /** The box's four corners, clockwise from the top-left. */
        public Point[] getCornerPoints() {
            return new Point[]{new Point(box.left, box.top), new Point(box.right, box.top),
                    new Point(box.right, box.bottom), new Point(box.left, box.bottom)};
        }
    }

    public static class TextBlock extends Text {
        private final List<Line> lines = new ArrayList<>();

        TextBlock(Rect box) {
            super(box);
        }

        @Override
        public String getText() {
            return join(lines, "\n");
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line extends Text {
        private final List<Element> elements = new ArrayList<>();

        Line(Rect box) {
            super(box);
        }

        @Override
        public String getText() {
            return join(elements, " ");
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element extends Text {
        private final String word;

        Element(Rect box, String word) {
            super(box);
            this.word = word;
        }

        @Override
        public String getText() {
            return word;
        }
    }
}
