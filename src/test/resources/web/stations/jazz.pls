[playlist]
NumberOfEntries=2
File1=http://localhost:18080/jazz/main
Title1=Jazz Main
File2=http://localhost:18080/jazz/backup
Title2=Jazz Backup
Version=2
