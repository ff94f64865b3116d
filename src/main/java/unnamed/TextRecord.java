/*
 * Holds the ordered paragraphs of one text record. It can index them, split them into pages and
 * write them out. addParagraph links each paragraph back to this record. splitIntoRecords keeps
 * the first page here and moves later pages into sub-records, so that buildRecords, which refuses
 * more than 30000 bytes, can write each record. findParagraphIndex and getUniqueStrings look up
 * names and gather link strings across the list.
 */
package unnamed;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TextRecord extends LabeledUri implements Serializable 
{
    public Color backgroundColor;
    public Color color;
    public String encoding;
    public String title;
    
    private List<Paragraph> paragraphs = new java.util.ArrayList<Paragraph>();
    /**
     * Built lazily by findParagraphIndex and kept afterwards.
     */
    private Map paragraphIndex;
    /**
     * Stays empty until splitIntoRecords produces pages beyond the first.
     */
    private TextRecord[] subRecords = new TextRecord[0];
    private boolean compressed;
    
    public boolean dirty;
    
    public TextRecord(String uri, String encoding, boolean compressed, String title) 
    {
        super(uri);
        
        this.encoding = encoding;
        this.compressed = compressed;
        this.title = title;
    }
    
    public TextRecord(String uri, String encoding) 
    {
        this(uri, encoding, true, null);
    }
    
    public TextRecord(String uri) 
    {
        // Defaults to Windows-1252, compressed, with no title.
        this(uri, "Windows-1252", true, null);
    }
    
    /**
     * Sums each paragraph's getSize, without the 4-byte allowance per paragraph that
     * splitIntoRecords adds.
     */
    public int getDataSize() 
    {
        int size = 0;
        
        for (Paragraph paragraph : paragraphs) {
            size += paragraph.getSize();
        }
        
        return size;
    }
    
    public boolean isCompressed() 
    {
        return compressed;
    }
    
    public void setColor(Color color) 
    {
        this.color = color;
    }
    
    public Color getColor() 
    {
        return color;
    }
    
    /**
     * No setting asks for high-resolution lengths, so they are never doubled.
     */
    public boolean isHighResolution() 
    {
        return false;
    }
    
    public String getEncoding() 
    {
        return encoding;
    }
    
    public TextRecord[] getSubRecords() 
    {
        return subRecords;
    }
    
    public void setTitle(String title) 
    {
        this.title = title;
    }
    
    public Paragraph newParagraph(int indent) 
    {
        Paragraph paragraph = new Paragraph(indent);
        addParagraph(paragraph);
        return paragraph;
    }
    
    public void addParagraph(Paragraph paragraph) 
    {
        // Duplicates are found with equals. Adding the same paragraph twice fails before its
        // context is touched.
        if (paragraphs.contains(paragraph)) {
            throw new IllegalStateException("Paragraph has already been added to this TextRecord.");
        }
        paragraph.context = this;
        paragraphs.add(paragraph);
    }
    
    public int findParagraphIndex(String key) 
    {
        // The map is built once, from the paragraphs present at the first call. When two
        // paragraphs share a name the later index wins, and an unknown key gives -1.
        if (paragraphIndex == null) {
            paragraphIndex = new HashMap();
            
            int count = paragraphs.size();
            
            for (int i = 0; i < count; i++) {
                Paragraph para = paragraphs.get(i);
                String[] paraNames = para.getNames();
                
                for (int j = 0; j < paraNames.length; j++) {
                    paragraphIndex.put(paraNames[j], new Integer(i));
                }
            }
        }
        
        Integer i = (Integer) paragraphIndex.get(key);
        
        if (i != null) {
            return i.intValue();
        }
        else {
            return -1;
        }
    }
    
    public TextRecord[] splitIntoRecords() 
    {
        // Records under 30000 bytes are not split, and subRecords keeps its earlier value.
        if (getDataSize() < 30000) {
            return new TextRecord[0];
        }
        
        // Paragraphs are moved out first so that page 1 can be re-added through addParagraph,
        // which would otherwise reject them as duplicates.
        List tempParas = new java.util.ArrayList();
        tempParas.addAll(paragraphs);
        paragraphs.clear();
        
        List paras = new java.util.ArrayList();
        List tempSubRecords = new java.util.ArrayList();
        
        int size = 0;
        int page = 1;
        int count = tempParas.size();
        
        for (int i = 0; i < count; i++) {
            Paragraph para = (Paragraph) tempParas.get(i);
            
            boolean overflow = false;
            
            // With the 4-byte allowance, a paragraph of at most 29900 bytes always fits on an
            // empty page, so the retry below always makes progress.
            if (para.getSize() > 29900) {
                throw new RuntimeException("Paragraph cannot be larger than 29900 bytes. " + uri + "(" + para.getSize() + ")");
            }
            
            paras.add(para);
            // For example, three paragraphs of 12000 bytes give running sizes of 12004, 24008 and
            // then 36012, which overflows.
            size += para.getSize() + 4;
            
            if (size > 30000) {
                overflow = true;
                paras.remove(para);
                // The overflowing paragraph is taken back and i is stepped back, so it opens the
                // next page. In the example, the third paragraph alone becomes page 2.
                i--;
            }
            
            if (overflow || (i == count-1)) {
                if (page == 1) {
                    for (Iterator p = paras.iterator(); p.hasNext();) {
                        addParagraph((Paragraph) p.next());
                    }
                }
                else {
                    // Later pages become records built with the one-argument constructor's
                    // defaults and this record's color.
                    TextRecord subRecord = new TextRecord(titleForPage(uri, page));
                    subRecord.setColor(color);
                    
                    for (Iterator p = paras.iterator(); p.hasNext();) {
                        subRecord.addParagraph((Paragraph) p.next());
                    }
                    tempSubRecords.add(subRecord);
                }
                
                page++;
                size = 0;
                paras.clear();
            }
        }
        
        subRecords = (TextRecord[])tempSubRecords.toArray(new TextRecord[tempSubRecords.size()]);
        return subRecords;
    }
    
    public int getCompressionType() 
    {
        return 0;
    }
    
    public Paragraph[] buildRecords(EncodingDataOutputStream out) throws IOException 
    {
        // Records over 30000 bytes must be split first. This check uses raw sizes without the
        // 4-byte allowance.
        if (getDataSize() > 30000) {
            throw new RuntimeException("Text record data size exceeds maximum of 30000 " + uri);
        }
        else {
            // Write all the paragraphs of this record
            Paragraph[] recs =
                    paragraphs.toArray(new Paragraph[paragraphs.size()]);
            
            for (int i = 0; i < recs.length; i++) {
                recs[i].writeTo(out);
            }
            
            return recs;
        }
    }
    
    public String[] getUniqueStrings() 
    {
        // Links are kept in first-seen order across paragraphs, with duplicates removed by equals.
        List uniqueStrings = new java.util.ArrayList();
        int paracount = paragraphs.size();
        
        for (int i = 0; i < paracount; i++) {
            Paragraph para = paragraphs.get(i);
            String[] strings = para.getLinks();
            
            for (int j = 0; j < strings.length; j++) {
                String s = strings[j];
                
                if (!uniqueStrings.contains(s)) {
                    uniqueStrings.add(s);
                }
            }
        }
        
        return (String[]) uniqueStrings.toArray(new String[uniqueStrings.size()]);
    }
    
    private String titleForPage(String title, int page) 
    {
        // Page 1 keeps the uri unchanged, while page 3 of "doc" gives "doc_page_3".
        if (page > 1) {
            title = title + "_page_" + page;
        }
        
        return title;
    }
}
