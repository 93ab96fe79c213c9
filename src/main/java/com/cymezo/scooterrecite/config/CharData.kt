package com.cymezo.scooterrecite.config

/**
 * Distractor choices for fill-in reciting: common Chinese characters and common English words, one
 * of which is drawn at random next to the right answer.
 */
object CharData {
    /**
     * Each character of the joined string becomes one entry, so the list size equals the string
     * length.
     */
    val CHINESE_CHAR_LIST: List<String> = (
        "的一是不了人我在有他这中大来上国个到说们为子和你地出道也时年得就那要下以生会自着去之过家学对可她里后" +
        "小么心多天而能好都然没日于起还发成事只作当想看文无开手十用主行方又如前所本见经头面公同三已老从动两长" +
        "知民样现分将外但身些与高意进把法此实回二理美点月明其种声全工己话儿者向情部正名定女问力机给等几很业最" +
        "间新什打便位因重被走电四第门相次东政海口使教西再平真听世气信北少关并内加化由却代军产入先山五太水万市"
        ).map { it.toString() }

    val ENGLISH_CHAR_LIST: List<String> = listOf(
        "the", "and", "you", "that", "was", "for", "are", "with", "his", "they", "this", "have", "from", "one",
        "had", "word", "but", "not", "what", "all", "were", "when", "your", "can", "said", "there", "use", "each",
        "which", "she", "how", "their", "will", "other", "about", "out", "many", "then", "them", "these", "some",
        "her", "would", "make", "like", "him", "into", "time", "has", "look", "two", "more", "write", "see",
        "number", "way", "could", "people", "than", "first", "water", "been", "call", "who", "now", "find",
        "long", "down", "day", "did", "get", "come", "made", "may", "part", "school", "book", "friend", "happy"
    )
}
