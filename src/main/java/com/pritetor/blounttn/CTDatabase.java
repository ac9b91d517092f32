package com.pritetor.blounttn;

//This class is a JSONDatabase object.
public class CTDatabase {
    public String databaseName;
    public String databaseLink;
    public String databaseDescription;
    public String databaseSubject;
    public String databaseAppLink;
    //Helps us with Search. This can just be a All in one location where we get the information for this
    //database. This way we don't have to sort through each individual attribute when doing Full Text.
    public String allText; //Creates this field. Look for generateAllText to see implementation.

    //Generates all text variable above for comparison and quick searching.
    public void generateAllText(){
        // Concatenation writes a null field as "null". databaseLink and databaseAppLink are joined
        // with no space between them.
        allText = databaseDescription + " " + databaseName + " " + databaseLink + databaseAppLink + " " + databaseSubject;
    }
}
