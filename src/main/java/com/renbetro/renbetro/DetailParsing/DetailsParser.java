package com.renbetro.renbetro.DetailParsing;

import android.content.Context;

import com.renbetro.renbetro.Authocomplete.DBAdapter;
import com.renbetro.renbetro.Inventory.OnDetailsParced;
import com.renbetro.renbetro.ItemFormKeyValue;
import com.renbetro.renbetro.ParseResult;
import com.renbetro.renbetro.Utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Splits free text into tokens, takes out years, then looks up make, model and part category and
 * reports them through delegate.
 */
public class DetailsParser {

    private String input;
    private Pattern yearPattern;
    private ArrayList<String> possibleTokens;
    private Context mContext;
    private ParseResult parseResult;
    /**
     * Every listed punctuation mark and the space act as separators, e.g. "2010-ford/focus" gives
     * 2010, ford, focus.
     */
    private String specialCharsRegex = "[\\-;.!@#%^&*(),/?<> ]";

    public OnDetailsParced delegate;


    /**
     * Runs the whole parse synchronously. delegate must be set first, and detailsParced fires
     * before this returns.
     */
    public void setInput(String _input,Context context) {
        input = _input;
        parseResult = new ParseResult();
        yearPattern = Pattern.compile("^[0-9]{4}$");
        mContext =context;
        stripWords();
    }

    private void stripWords(){
        String[] splitted = input.split(specialCharsRegex);
        possibleTokens = new ArrayList<String>();
        for (String string : splitted) {
            System.out.println("Stripped words " + string);
        }
        for (String string : splitted) {
            // Numbers of at most two characters, such as "12" or "-5", are dropped. Empty pieces
            // from adjacent separators are skipped.
            if(!(string.length() <= 2 && isNumeric(string))){             //reject if 2 digit# or less
                if(string.length() == 0){
                    continue;
                }
            possibleTokens.add(string.toLowerCase());
            }
        }
        // Only whole tokens are replaced, so "chevys" stays as it is.
        Collections.replaceAll(possibleTokens, "chevy", "chevrolet");
        Collections.replaceAll(possibleTokens, "brake", "brakes");
        // Years are removed here, before the query string is built, so they never reach the
        // lookups.
        extractYear();

        // For example, tokens ford, focus and brakes give "\"ford\" OR \"focus\" OR \"brakes\"". Each
        // token is a quoted phrase, and a quote in it splits words as the full-text index does, so
        // no typed character is read as MATCH syntax.
        StringBuilder matchQuery = new StringBuilder();
        for (int i = 0; i < possibleTokens.size(); i++) {
            matchQuery.append('"').append(possibleTokens.get(i).replace('"', ' ')).append('"');
            if(i < possibleTokens.size() -1)
                matchQuery.append(" OR ");
        }
        System.out.println("CONDITINS " + matchQuery);
        DBAdapter db = openSQLite();
        LinkedHashMap<String,String> make = db.findMakes(matchQuery.toString());
        // Only the first entry, which is the first row returned, is used. The value is passed
        // before the key.
        if(make.size() != 0) {
            String value = null;
            String key = null;
            for (Map.Entry<String, String> entry : make.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
                break;
            }
            parseResult.setMake(new ItemFormKeyValue(value, key));
        }
        // findModel lists the models of a make id ("" for all), so the model is the one of those
        // whose every name piece is a token; the one with the most pieces wins ("grand cherokee"
        // over "cherokee").
        LinkedHashMap<String,String> model = db.findModel(parseResult.getMake() != null ? parseResult.getMake().getId() : "");
        if(model.size() != 0) {
            String value = null;
            String key = null;
            int pieces = 0;
            for (Map.Entry<String, String> entry : model.entrySet()) {
                String[] names = entry.getKey().toLowerCase().split(specialCharsRegex);
                if (names.length <= pieces || !possibleTokens.containsAll(Arrays.asList(names)))
                    continue;
                key = entry.getKey();
                value = entry.getValue();
                pieces = names.length;
            }
            if (key != null)
                parseResult.setModel(new ItemFormKeyValue(value, key));
        }
        LinkedHashMap<String,String> cats = db.findCategory(matchQuery.toString());
        db.close();
        if(cats.size() != 0) {
            String value = null;
            String key = null;
            for (Map.Entry<String, String> entry : cats.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
                break;
            }
            parseResult.setPartCategory(new ItemFormKeyValue(value, key));
        }
        delegate.detailsParced(parseResult);

        possibleTokens.clear();
        input = "";
    }

    /**
     * Matches an optional minus sign, digits and an optional fraction. "+5" and "1e3" do not
     * match.
     */
    public boolean isNumeric(String str)
    {
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    /**
     * Each call builds a new adapter and opens the database; the caller closes it.
     */
    public DBAdapter openSQLite(){

        DBAdapter dbAdapter = new DBAdapter(mContext);
        dbAdapter.createDatabase();
        dbAdapter.open();

        return dbAdapter;
    }

    /**
     * Four-digit tokens that pass vaidateYear are sorted and the first two fill years[0] and
     * years[1]. String order equals numeric order at four digits. Every found year is then removed
     * from the tokens.
     */
    public void extractYear() {
        ArrayList<String> foundYears = new ArrayList<String>();
        for (String token : possibleTokens) {
            if (yearPattern.matcher(token).matches()) {
                if(Utilities.vaidateYear(Integer.parseInt(token),0))
                foundYears.add(token);
            }
        }
        Collections.sort(foundYears, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareToIgnoreCase(rhs);
            }
        });
        for(int i=0;i<foundYears.size();i++){
            if(i<2){
        parseResult.getYears()[i]=foundYears.get(i);
            }
        possibleTokens.remove(foundYears.get(i));
        }
    }

}
