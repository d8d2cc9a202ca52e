// Stand-in for Firebase ML Kit's FirebaseVisionText: blocks of lines of words, each with its box
// in the image's pixels, built from tesseract's TSV rows (level 2 block, 4 line, 5 word).
package com.google.firebase.ml.vision.text;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionText {

    private final List<TextBlock> textBlocks = new ArrayList<>();
    private final String text;

    private FirebaseVisionText(List<TextBlock> blocks) {
        List<String> texts = new ArrayList<>();
        for (TextBlock block : blocks) {
            block.lines.removeIf(line -> line.elements.isEmpty());
            if (!block.lines.isEmpty()) {
                textBlocks.add(block);
                texts.add(block.getText());
            }
        }
        text = String.join("\n", texts);
    }

    static FirebaseVisionText fromTsv(String tsv) {
        List<TextBlock> blocks = new ArrayList<>();
        TextBlock block = null;
        Line line = null;
        for (String row : tsv.split("\n")) {
            String[] cells = row.split("\t", -1);
            if (cells.length < 12 || !cells[0].matches("\\d+")) {
                continue;
            }
            Rect box = new Rect(Integer.parseInt(cells[6]), Integer.parseInt(cells[7]),
                    Integer.parseInt(cells[6]) + Integer.parseInt(cells[8]),
                    Integer.parseInt(cells[7]) + Integer.parseInt(cells[9]));
            String word = cells[11].trim();
            switch (cells[0]) {
                case "2":
                    block = new TextBlock(box);
                    blocks.add(block);
                    break;
                case "4":
                    line = new Line(box);
                    block.lines.add(line);
                    break;
                case "5":
                    if (!word.isEmpty()) {
                        line.elements.add(new Element(box, word));
                    }
                    break;
            }
        }
        return new FirebaseVisionText(blocks);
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
            List<String> texts = new ArrayList<>();
            for (Line line : lines) {
                texts.add(line.getText());
            }
            return String.join("\n", texts);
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
            List<String> words = new ArrayList<>();
            for (Element element : elements) {
                words.add(element.getText());
            }
            return String.join(" ", words);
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
