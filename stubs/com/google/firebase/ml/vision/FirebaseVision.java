// Stand-in for Firebase ML Kit's FirebaseVision, which no registry here serves. Both recognizers
// do the same real work: Debian's tesseract reads the text (see FirebaseVisionTextRecognizer).
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class FirebaseVision {

    private static final FirebaseVision instance = new FirebaseVision();
    private final FirebaseVisionTextRecognizer recognizer = new FirebaseVisionTextRecognizer();

    public static FirebaseVision getInstance() {
        return instance;
    }

    public FirebaseVisionTextRecognizer getOnDeviceTextRecognizer() {
        return recognizer;
    }

    public FirebaseVisionTextRecognizer getCloudTextRecognizer() {
        return recognizer;
    }
}
